package com.obdaro.android.mln.features.homescreen.views.presenters

import android.view.View
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.ItemViewHolder
import com.newscycle.android.mln.streams.adapter.StreamData

/** A line between home screen sections, [topPadding] px below the item above; blank unless [show]. */
class HomeScreenDividerData(val show: Boolean, val topPadding: Int) : StreamData

class HomeScreenDividerViewHolder(itemView: View) : ItemViewHolder<HomeScreenDividerData>(itemView) {
    private val line: View = itemView.findViewById(R.id.home_divider_line)

    override fun bind(data: HomeScreenDividerData) {
        itemView.setPadding(0, data.topPadding, 0, 0)
        line.visibility = if (data.show) View.VISIBLE else View.INVISIBLE
    }
}

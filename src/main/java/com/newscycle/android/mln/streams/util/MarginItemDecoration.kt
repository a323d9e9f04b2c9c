package com.newscycle.android.mln.streams.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The same margin on each side of every item; an [Augmentor] view holder may change its own. */
class MarginItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin, margin, margin, margin)
        (parent.getChildViewHolder(view) as? Augmentor)?.onAugmentMargins(outRect)
    }

    interface Augmentor {
        fun onAugmentMargins(outRect: Rect)
    }
}

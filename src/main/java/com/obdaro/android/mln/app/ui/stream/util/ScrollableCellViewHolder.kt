/*
 * Hosts a nested horizontal RecyclerView in one home stream item, showing push topics as a
 * scrolling row. The inner StreamAdapter is built once per view holder, with a PushTopicData
 * extension, a tint hook and a width hook, and is attached to the inner list in init. bind only
 * replaces the topic list on that adapter, so a recycled outer holder keeps its inner list,
 * decorations and adapter.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.content.res.Configuration
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionPresenter
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionViewHolder
import com.obdaro.android.mln.application.MobileLocalNews
import com.newscycle.android.mln.kotlin.extensions.dp
import com.newscycle.android.mln.streams.adapter.StreamAdapter
import com.newscycle.android.mln.streams.adapter.hookable.StreamTintHook
import com.newscycle.android.mln.streams.util.MarginItemDecoration

/** The home screen's push topics: a horizontal row of subscription switches in the app's colour. */
class ScrollableCellViewHolder(itemView: View) : ItemViewHolder<ScrollableData>(itemView) {
    /**
     * Read once, when the holder is built, from the item view's configuration, and handed to every
     * subscription view holder the factory makes.
     */
    private val darkMode = (itemView.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    private val adapter = StreamAdapter(listOf(StreamAdapter.Extension.create(
            PushTopicData::class.java, SubscriptionPresenter.Factory(), SubscriptionViewHolder.Factory(darkMode))))
            .addHook(StreamTintHook(MobileLocalNews.getAppThemeTinter().color))
            // Two thirds of the screen per topic, so the next one shows at the edge.
            .addHook { it.itemView.layoutParams.width = it.itemView.resources.displayMetrics.widthPixels * 2 / 3 }

    /**
     * Property initialisers run before this block in declaration order, so adapter already exists
     * here.
     */
    init {
        itemView.findViewById<RecyclerView>(R.id.scrollable_cell_list).let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            // Decorations are added here, once per holder, so rebinding never stacks them. The
            // divider only draws for holders that are Dividable.
            it.addItemDecoration(MarginItemDecoration(it.context.dp(4)))
            it.addItemDecoration(DividerDecoration(ContextCompat.getColor(it.context, R.color.home_divider), it.context.dp(1)))
            it.adapter = adapter
        }
    }

    /**
     * Only the data changes; the inner list's layout manager, decorations and hooks stay as set in
     * init.
     */
    override fun bind(data: ScrollableData) = adapter.setData(data.dataList)
}

package com.obdaro.android.mln.views

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays pages out one after another, each at least as long as the list less [peekPx], so the next
 * page peeks in by that much. The active page is the one across the line [peekPx] from the start;
 * the listener hears each change of it.
 */
class PagingLayoutManager(private val peekPx: Int, horizontal: Boolean) :
    LinearLayoutManager(null, if (horizontal) HORIZONTAL else VERTICAL, false) {

    interface OnActivePositionChangeListener {
        fun onActivePositionChanged(position: Int)
    }

    var activePosition = RecyclerView.NO_POSITION
        private set

    private var listener: OnActivePositionChangeListener? = null

    fun setOnActiveChangeListener(listener: OnActivePositionChangeListener?) {
        this.listener = listener
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        if (orientation == VERTICAL) child.minimumHeight = height - peekPx else child.minimumWidth = width - peekPx
        super.measureChildWithMargins(child, widthUsed, heightUsed)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        updateActivePosition()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?) =
        super.scrollVerticallyBy(dy, recycler, state).also { updateActivePosition() }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?) =
        super.scrollHorizontallyBy(dx, recycler, state).also { updateActivePosition() }

    private fun updateActivePosition() {
        val helper = OrientationHelper.createOrientationHelper(this, orientation)
        val line = helper.startAfterPadding + peekPx
        val active = (0 until childCount).mapNotNull { getChildAt(it) }
            .firstOrNull { helper.getDecoratedStart(it) <= line && helper.getDecoratedEnd(it) > line }
            ?: return
        val position = getPosition(active)
        if (position != activePosition) {
            activePosition = position
            listener?.onActivePositionChanged(position)
        }
    }
}

package com.obdaro.android.mln.views

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/** Dims every page but the active one of a PagingLayoutManager. */
class ScrimItemDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = 0x66000000 }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val active = (parent.layoutManager as? PagingLayoutManager)?.activePosition ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) != active) {
                c.drawRect(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}

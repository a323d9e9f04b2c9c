/*
 * Draws divider lines for RecyclerView items whose view holders implement Dividable.
 * getItemOffsets reserves thickness pixels on the requested side, and onDraw paints a rectangle in
 * that gap just outside the view's bounds. Both use the same dividable() check, so a holder that
 * reports isDividable false loses its space and its line together.
 */
package com.obdaro.android.mln.app.ui.stream.decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a [thickness] px line of [color] on the side each [Dividable] view holder asks for, inset
 * by its offset at both ends.
 */
class DividerDecoration(@ColorInt color: Int, private val thickness: Int) : RecyclerView.ItemDecoration() {
    /**
     * Implemented by view holders that want a divider. getOffset shortens the line at both ends:
     * for example, BOTTOM with offset 16 on a view spanning x 0 to 300 draws from x 16 to 284.
     */
    interface Dividable {
        enum class Direction { TOP, BOTTOM, LEFT, RIGHT }

        fun getDirection(): Direction

        fun isDividable(): Boolean

        fun getOffset(): Int
    }

    private val paint = Paint().apply { this.color = color }

    /**
     * Returns null when the holder does not implement Dividable or its isDividable returns false.
     */
    private fun dividable(parent: RecyclerView, view: View) =
            (parent.getChildViewHolder(view) as? Dividable)?.takeIf { it.isDividable() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the one requested side is set; the other sides of outRect keep the values they came
        // in with.
        when (dividable(parent, view)?.getDirection()) {
            Dividable.Direction.TOP -> outRect.top = thickness
            Dividable.Direction.BOTTOM -> outRect.bottom = thickness
            Dividable.Direction.LEFT -> outRect.left = thickness
            Dividable.Direction.RIGHT -> outRect.right = thickness
            null -> {}
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            val d = dividable(parent, v) ?: continue
            val o = d.getOffset().toFloat()
            val t = thickness.toFloat()
            val l = v.left.toFloat()
            val r = v.right.toFloat()
            val top = v.top.toFloat()
            val b = v.bottom.toFloat()
            when (d.getDirection()) {
                // With TOP, a view top of 100 and thickness 2, the rectangle runs from y 98 to
                // 100, inside the gap reserved above the view.
                Dividable.Direction.TOP -> c.drawRect(l + o, top - t, r - o, top, paint)
                Dividable.Direction.BOTTOM -> c.drawRect(l + o, b, r - o, b + t, paint)
                Dividable.Direction.LEFT -> c.drawRect(l - t, top + o, l, b - o, paint)
                Dividable.Direction.RIGHT -> c.drawRect(r, top + o, r + t, b - o, paint)
            }
        }
    }
}

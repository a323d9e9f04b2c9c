package com.obdaro.android.mln.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

/** Paints the list's background behind the pages: [color] at the top, darkening downwards. */
class GradientBackgroundDecoration(@ColorInt private val color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private var shaderHeight = -1

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (shaderHeight != parent.height) {
            shaderHeight = parent.height
            paint.shader = LinearGradient(0f, 0f, 0f, shaderHeight.toFloat(), color,
                ColorUtils.blendARGB(color, Color.BLACK, 0.25f), Shader.TileMode.CLAMP)
        }
        c.drawRect(0f, 0f, parent.width.toFloat(), parent.height.toFloat(), paint)
    }
}

/*
 * Fills a bitmap the size of the bounds with maskColor, clears a circle at its center, and copies
 * that bitmap onto the canvas on each draw. The bitmap is rebuilt on every bounds change, so
 * nothing is drawn before bounds are set. Alpha and color filter act on the paint used for that
 * copy.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A drawable that shows a mask with a circular cutout.
 * @param maskColor The color to use outside of the circular cutout.
 */
class CircleMaskDrawable(private val maskColor: Int) : Drawable() {

    private var bitmap: Bitmap? = null
    private val eraser: Paint
    private val paint: Paint = Paint()

    init {
        this.eraser = Paint().apply {
            // CLEAR zeroes every pixel it covers, leaving a transparent hole whatever the paint
            // color.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            color = Color.TRANSPARENT
        }
    }

    fun clear() {
        bitmap?.recycle()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        bitmap?.recycle()
        // Bounds with zero width or height make createBitmap throw.
        val bm = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        bitmap = bm
        canvas.drawColor(maskColor)
        // The radius is half the height: for 400x200 bounds it is 100, so the circle touches only
        // the top and bottom.
        canvas.drawCircle(bounds.centerX().toFloat(), bounds.centerY().toFloat(), bounds.height() / 2f, eraser)
    }

    override fun draw(canvas: Canvas) {
        bitmap?.apply { canvas.drawBitmap(this, 0f, 0f, paint) }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}

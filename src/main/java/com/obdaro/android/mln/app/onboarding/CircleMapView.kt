/*
 * A map view that draws its map inside a rounded path computed from its size. Each layout rebuilds
 * the path, and each draw clips the children to it, then draws two inner layers again without the
 * clip.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

/**
 * MapView that clips to a circle.
 */
class CircleMapView : MapView {
    /**
     * Rebuilt in onLayout and read in dispatchDraw, so it always matches the last laid-out size.
     */
    private val roundPath = Path()
    private val rect = RectF()

    /**
     * MapView that clips to a circle.
     */
    constructor(context: Context) : this(context, GoogleMapOptions())

    /**
     * MapView that clips to a circle.
     */
    constructor(context: Context, options: GoogleMapOptions) : super(context, options)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = width.toFloat()
        val height = height.toFloat()
        rect.set(0f, 0f, width, height)
        roundPath.reset()
        // Corner radii of half the width and half the height give an ellipse: a 200×200 view gets
        // radii 100 and 100, a full circle, while 300×200 gets an oval.
        roundPath.addRoundRect(rect, width / 2f, height / 2f, Path.Direction.CW)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The save count lets the clip be undone exactly, so later draws are not limited by it.
        val saveCount = canvas.save()
        canvas.clipPath(roundPath)
        super.dispatchDraw(canvas)
        // Restoring first is what lets the redraws below land outside the circle; each is skipped
        // if the child is missing or not of the expected layout type.
        canvas.restoreToCount(saveCount)

        //draw the map container's second and third layers again, outside the clip
        getChildAt(0)
                .let { it as? FrameLayout }
                ?.let { mapContainer ->
                    mapContainer.getChildAt(1)
                            ?.let { it as? RelativeLayout }
                            ?.draw(canvas)
                    mapContainer.getChildAt(2)
                            ?.let { it as? RelativeLayout }
                            ?.draw(canvas)
                }
    }
}

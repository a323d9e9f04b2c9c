package com.obdaro.android.mln.app.onboarding.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R

/**
 * A button that appears as an outline instead of a filled background. The outline is tinted with
 * a color filter, which makes it possible to use any text color.
 */
class OutlineButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
        AppCompatButton(context, attributeSet) {

    init {
        background = ContextCompat.getDrawable(context, R.drawable.outline_button_background)
    }

    /**
     * Sets the text color and the outline color of the button.
     */
    fun setColor(@ColorInt color: Int) {
        setTextColor(color)

        // A local copy lets the smart cast to RippleDrawable work.
        val background = background
        // On a ripple background, the ripple gets the color directly, and only the layer with id
        // outline is filtered. Otherwise the whole background is filtered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background is RippleDrawable) {
            background.setColor(ColorStateList.valueOf(color))
            // SRC_IN keeps the outline's shape and alpha but replaces its color, so any text color
            // can be matched.
            background.findDrawableByLayerId(R.id.outline).colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}

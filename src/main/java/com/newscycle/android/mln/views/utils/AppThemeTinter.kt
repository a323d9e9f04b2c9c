/*
 * Reads the theme's colorPrimary once and uses it to colour a toolbar, an app bar and its tabs,
 * and drawables that are set on a white background.
 */
package com.newscycle.android.mln.views.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/** Colours views with the app's theme colour (colorPrimary of the context's theme). */
class AppThemeTinter(context: Context) {
    /**
     * Falls back to black when the theme does not resolve colorPrimary; the typed array is
     * recycled straight after reading.
     */
    @ColorInt
    val color: Int = context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.colorPrimary)).run {
        getColor(0, Color.BLACK).also { recycle() }
    }

    /** Inflates with a light overlay, for bars that get a white background. */
    fun inflater(context: Context): LayoutInflater =
            LayoutInflater.from(context).cloneInContext(ContextThemeWrapper(context, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light))

    fun tintActivityWithWhiteBackground(activity: Activity, toolbar: Toolbar) {
        toolbar.setBackgroundColor(Color.WHITE)
        toolbar.setTitleTextColor(color)
        // The navigation icon is swapped for a tinted, mutated copy.
        toolbar.navigationIcon = colorizeDrawable(toolbar.navigationIcon, color)
        // Only direct TextView children of the toolbar are recoloured; nested text is left as it
        // is.
        for (i in 0 until toolbar.childCount) (toolbar.getChildAt(i) as? TextView)?.setTextColor(color)
        // The status bar takes the theme colour while the toolbar itself turns white.
        activity.window.statusBarColor = color
    }

    fun tintAppBarWithWhiteBackground(appBar: AppBarLayout, tabs: TabLayout) {
        appBar.setBackgroundColor(Color.WHITE)
        tabs.setBackgroundColor(Color.WHITE)
        tabs.setSelectedTabIndicatorColor(color)
        // Unselected tabs are grey and the selected tab uses the theme colour.
        tabs.setTabTextColors(Color.GRAY, color)
    }

    /**
     * Null in gives null out; mutate is called before the tint so drawables that share state with
     * this one keep their own colour.
     */
    companion object {
        @JvmStatic
        fun colorizeDrawable(drawable: Drawable?, @ColorInt color: Int): Drawable? =
                drawable?.let { DrawableCompat.wrap(it.mutate()).apply { DrawableCompat.setTint(this, color) } }
    }
}

package com.obdaro.android.mln.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Holds a page's content inside the scrolling list: the list scrolls the page, so a child (such as
 * the WebView) cannot keep the list from taking over a drag.
 */
class ScrollProxyFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

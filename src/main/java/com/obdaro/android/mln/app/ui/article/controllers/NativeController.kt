package com.obdaro.android.mln.app.ui.article.controllers

/** The native part of an article page, which its view holder drives along with the page. */
abstract class NativeController {
    /** The page was shown (resumed) or hidden (paused). */
    open fun setVisibility(visible: Boolean) {}

    /** The page is leaving its article: the controller takes its views out. */
    open fun unbind() {}
}

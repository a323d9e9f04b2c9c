package com.obdaro.android.mln.session.google

import com.google.common.base.Optional

/** An event sent to Google Analytics as a screen view and a page view. */
interface GoogleAnalyticsScreen {
    val screenName: String
    val pageName: String
    val pageTitle: String

    /** Names used instead for admin users, when present. */
    val screenNameForAdmin: Optional<String> get() = Optional.absent()
    val pageNameForAdmin: Optional<String> get() = Optional.absent()
}

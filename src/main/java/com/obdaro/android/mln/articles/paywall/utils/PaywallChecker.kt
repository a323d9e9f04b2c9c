package com.obdaro.android.mln.articles.paywall.utils

/** A screen that asks the paywall for access to an item as it is shown. */
interface PaywallChecker {
    fun checkPaywall(id: String)
}

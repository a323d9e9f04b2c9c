package com.obdaro.android.mln.features.homescreen.views.fragments

/**
 * File-private, so HighlighterFragment.kt can define its own value.
 */
private const val kAdsPosition = 2

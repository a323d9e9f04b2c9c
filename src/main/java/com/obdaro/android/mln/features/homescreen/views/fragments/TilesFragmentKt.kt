@file:JvmName("TilesFragmentKt")

package com.obdaro.android.mln.features.homescreen.views.fragments

/**
 * This is the index where the home screen ad block starts. configureWeather compares against the
 * same value 4.
 */
internal const val kAdsPosition = 4

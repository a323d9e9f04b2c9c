package com.obdaro.android.mln.ads.mediation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obdaro.android.mln.ads.stream.NativeBoxAdData
import com.newscycle.android.mln.streams.adapter.StreamData

/** A filled ad request. Its owner calls onDestroy when done, which takes the views it made off screen. */
sealed class AdResponse {
    private val views = ArrayList<View>()

    protected fun show(ad: NativeAd, context: Context): View = ad.createView(context).also { views += it }

    fun onDestroy() {
        views.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        views.clear()
    }

    /** An ad for an article's fold or footer slot. */
    class Mixed(val ad: NativeAd) : AdResponse() {
        fun getView(context: Context): View = show(ad, context)
    }

    /** Sponsored items for an article's related section. */
    class Related(val ads: List<NativeAd>) : AdResponse() {
        fun getViews(context: Context): List<View> = ads.map { show(it, context) }
    }

    /** The home screen's box ad. */
    class Stream(val ad: NativeAd) : AdResponse() {
        fun getStreamData(wide: Boolean): StreamData = NativeBoxAdData(ad, wide)
    }
}

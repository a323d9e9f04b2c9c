package com.obdaro.android.mln.ads.stream

import com.obdaro.android.mln.ads.mediation.NativeAd
import com.newscycle.android.mln.streams.adapter.StreamData
import com.newscycle.android.mln.streams.util.StreamDataUtils

/** The home screen's box ad; a wide one takes the stream's full width. */
class NativeBoxAdData(val ad: NativeAd, private val wide: Boolean) : StreamData, StreamDataUtils.Wide {
    override fun isWide() = wide
}

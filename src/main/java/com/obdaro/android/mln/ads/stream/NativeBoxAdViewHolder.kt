/*
 * A stream view holder for the box ad: it fills the inflated layout from a NativeAd through
 * NativeAd.bind and takes the stream's tint from StreamTintHook. Its factory inflates the layout
 * for StreamAdapter.
 */
package com.obdaro.android.mln.ads.stream

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obdaro.android.mln.ads.mediation.NativeAd
import com.obdaro.android.mln.databinding.FrontpageBoxAdDfpSpanLayoutBinding
import com.newscycle.android.mln.streams.adapter.PresentableViewHolder
import com.newscycle.android.mln.streams.adapter.ViewHolderFactory
import com.newscycle.android.mln.streams.adapter.hookable.StreamTintHook

class NativeBoxAdViewHolder(private val binding: FrontpageBoxAdDfpSpanLayoutBinding) :
        PresentableViewHolder<NativeBoxAdPresenter.View, NativeBoxAdPresenter>(binding.root),
        NativeBoxAdPresenter.View, StreamTintHook.Tintable {

    /**
     * NativeAd.bind also sets the call to action's click to open the ad's url.
     */
    override fun setAd(ad: NativeAd) = ad.bind(binding)

    /** The stream's tint colors the title and the call to action's text and outline. */
    override fun setTint(tint: Int) {
        binding.title.setTextColor(tint)
        binding.ctaButton.setColor(tint)
    }

    /**
     * Creates holders for the extension that pairs this view holder with NativeBoxAdPresenter.
     */
    class Factory : ViewHolderFactory<NativeBoxAdViewHolder> {
        override fun createViewHolder(parent: ViewGroup) = NativeBoxAdViewHolder(
                FrontpageBoxAdDfpSpanLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getViewHolderType() = NativeBoxAdViewHolder::class.java
    }
}

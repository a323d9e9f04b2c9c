package com.obdaro.android.mln.ads.mediation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.obdaro.android.mln.databinding.FrontpageBoxAdDfpSpanLayoutBinding

/** A native ad as the ad service answers it; a tap on its call to action opens [url]. */
class NativeAd(val title: String?, val headline: String?, val body: String?, val callToAction: String?, val url: String?) {

    fun bind(binding: FrontpageBoxAdDfpSpanLayoutBinding) {
        binding.title.text = title
        binding.headline.text = headline
        binding.body.text = body
        binding.ctaButton.text = callToAction
        binding.ctaButton.setOnClickListener {
            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun createView(context: Context): View =
            FrontpageBoxAdDfpSpanLayoutBinding.inflate(LayoutInflater.from(context)).also { bind(it) }.root
}

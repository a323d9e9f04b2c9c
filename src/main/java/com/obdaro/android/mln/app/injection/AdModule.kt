package com.obdaro.android.mln.app.injection

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.SettingRetriever
import rx.Observable

/** The app's ads: [adManager] for the article slots, and the home screen's box ad, null on no fill. */
class AdModule(val adManager: AdManager, val frontPageNativeAd: AdResponse.Stream?) {
    object Loader {

        @JvmStatic
        fun load(settings: SettingRetriever): Observable<LoadingResult> {
            val start = AppLoadingActivity.getElapsedMs()
            val adManager = AdManager(MobileLocalNews.getNetworkService(), settings.getSetting("AD_SERVER_URL"))
            // No fill completes empty, so toList always emits and the module is always applied.
            return adManager.createStreamMediator(ContextId.FRONT_PAGE,
                    AdTargeting(null, null, MobileLocalNews.getDetectedLocation()))
                    .request(MobileLocalNews.getContext())
                    .toList()
                    .map { ads ->
                        val module = AdModule(adManager, ads.firstOrNull())
                        LoadingResult("AdModule", start, LoadingResult.Applier { it.applyAdModule(module) })
                    }
        }
    }
}

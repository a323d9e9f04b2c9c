/*
 * Loads the homescreen configuration during app loading: the FEATURE_PAGE_DOMAIN setting is passed
 * to HomescreenConfiguration.create, and the result is zipped with a start time into a
 * LoadingResult that applies a HomescreenModule to the activity.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.homescreen.HomescreenConfiguration
import rx.Observable
import rx.Single

class HomescreenModule(val config: HomescreenConfiguration) {
    object Loader {

        @JvmStatic
        fun load(settings: SettingRetriever): Observable<LoadingResult> {
            val network = MobileLocalNews.getNetworkService()
            val appId = MobileLocalNews.getAppId()
            // Captured when load is called, since Single.just takes an already computed value.
            val startSingle = Single.just(AppLoadingActivity.getElapsedMs())
            // A missing setting yields an error configuration instead, so the zip still emits and
            // the activity gets a module either way.
            val homescreenConfigSingle = settings.getSetting("FEATURE_PAGE_DOMAIN")?.let {
                HomescreenConfiguration.create(network, it, appId)
            } ?: Single.just(HomescreenConfiguration.createErrorConfiguration(Throwable("Empty config. No host found")))

            return Single.zip(startSingle, homescreenConfigSingle) { start, fpConfig ->
                val module = HomescreenModule(fpConfig)
                LoadingResult(
                        "HomescreenModule",
                        start,
                        LoadingResult.Applier { activity ->
                            activity.applyHomescreenModule(module)
                        })
            }.toObservable()
        }
    }
}

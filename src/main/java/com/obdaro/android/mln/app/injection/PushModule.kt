/*
 * Holds the app's PushManager and, together with the weather module, answers whether alert
 * settings have anything to customize. The loader reads and parses the PUSH_CONFIG setting inside
 * fromCallable, so that work runs only on subscription. It then hands back a LoadingResult whose
 * applier installs the module.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.tools.data.DataUtils
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.SettingRetriever
import rx.Observable

class PushModule(val pushManager: PushManager) {
    companion object {
        /**
         * Alerts are customizable when there are news topics or weather push is on; topics are
         * checked first, so weather is consulted only when the topic list is empty.
         */
        @JvmStatic
        fun canCustomizeAlerts(module: PushModule, weatherModule: WeatherModule) =
                canCustomizeTopics(module) || canCustomizeWeather(weatherModule)

        @JvmStatic
        fun canCustomizeTopics(module: PushModule) = module.pushManager.topics.isNotEmpty()

        @JvmStatic
        fun canCustomizeWeather(weatherModule: WeatherModule) = weatherModule.isPushEnabled
    }

    object Loader {
        /** The push manager for the PUSH_CONFIG setting ({"url": registration URL, "topics": [{"id", "name"}]}). */
        @JvmStatic
        fun load(settings: SettingRetriever): Observable<LoadingResult> {
            // The start time is taken when load is called, before subscription, so the reported
            // time includes any wait before the callable runs.
            val start = AppLoadingActivity.getElapsedMs()
            return Observable.fromCallable {
                val config = settings.getSetting("PUSH_CONFIG") { DataUtils.gson().fromJson(it, PushManager.Config::class.java) }
                val prefs = MobileLocalNews.getSharedPreferences(MobileLocalNews.getContext())
                val module = PushModule(PushManager(prefs, MobileLocalNews.getNetworkService(), config))
                LoadingResult("PushModule", start, LoadingResult.Applier { it.applyPushModule(module) })
            }
        }
    }
}

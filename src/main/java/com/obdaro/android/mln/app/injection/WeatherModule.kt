/*
 * Keeps the weather server configuration and builds requests on its URL. searchByGeo resolves a
 * location to the nearest channel, and getCurrentConditions fetches one channel's conditions; both
 * parse the response body with Gson. The loader parses WEATHER_CONFIG lazily inside fromCallable
 * and applies the module through a LoadingResult. A null config is kept as is and makes
 * isPushEnabled false.
 */
package com.obdaro.android.mln.app.injection

import android.content.Context
import android.location.Location
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.tools.data.DataUtils
import com.obdaro.mlndata.channels.CurrentConditions
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.SettingRetriever
import rx.Observable
import rx.Single

/**
 * The weather server of the WEATHER_CONFIG setting ({"url", "pushEnabled"}): channel search by
 * location and current conditions per channel.
 */
class WeatherModule(private val config: Config?) {
    /**
     * Filled by Gson from the setting's JSON; url is nullable, and isPushEnabled requires it to be
     * present.
     */
    class Config(val url: String?, val pushEnabled: Boolean)

    /** Weather alerts can be customized. */
    val isPushEnabled: Boolean
        get() = config != null && config.pushEnabled && config.url != null

    /** The weather channel nearest to [location]. */
    fun searchByGeo(location: Location, context: Context): Observable<WeatherContentChannel> =
            MobileLocalNews.getNetworkService()
                    .fetch("${config?.url}/nearest?lat=${location.latitude}&lon=${location.longitude}")
                    .map { DataUtils.gson().fromJson(it, WeatherContentChannel::class.java) }
                    .toObservable()

    /**
     * Fetches the url followed by /conditions/<channelId>.json, so channel "abc" reads
     * .../conditions/abc.json. The body is parsed as CurrentConditions and returned as a Single,
     * while searchByGeo converts to an Observable.
     */
    fun getCurrentConditions(channelId: String): Single<CurrentConditions> =
            MobileLocalNews.getNetworkService().fetch("${config?.url}/conditions/$channelId.json")
                    .map { DataUtils.gson().fromJson(it, CurrentConditions::class.java) }

    object Loader {
        @JvmStatic
        fun load(settings: SettingRetriever): Observable<LoadingResult> {
            // Taken at call time, as in the other loaders, so the elapsed time covers the delay
            // until subscription.
            val start = AppLoadingActivity.getElapsedMs()
            return Observable.fromCallable {
                // If the setting yields null, the module still loads and weather push is reported
                // as off.
                val module = WeatherModule(settings.getSetting("WEATHER_CONFIG") { DataUtils.gson().fromJson(it, Config::class.java) })
                LoadingResult("WeatherModule", start, LoadingResult.Applier { it.applyWeatherModule(module) })
            }
        }
    }
}

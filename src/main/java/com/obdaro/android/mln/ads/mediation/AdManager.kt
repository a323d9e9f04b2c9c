/*
 * Builds one Mediator per ad slot, each with its own slot name and parser for the response JSON. A
 * request builds the ad unit URL from the server, the context and the slot, adds targeting
 * parameters, fetches it through NetworkService and parses the body.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import android.net.Uri
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.application.network.NetworkService
import com.obdaro.android.tools.data.DataUtils
import com.obdaro.android.tools.data.LocationUtils
import rx.Observable

/**
 * Requests ads from the ad service at [serverUrl] (none when null): the ad unit of a slot is
 * `<serverUrl>/<context id>/<slot>.json`, asked with the targeting as query parameters.
 */
class AdManager(private val network: NetworkService, private val serverUrl: String?) {

    fun createFoldMediator(contextId: ContextId, targeting: AdTargeting) =
            Mediator(contextId, "fold", targeting) { AdResponse.Mixed(it.parse()) }

    fun createFooterMediator(contextId: ContextId, targeting: AdTargeting) =
            Mediator(contextId, "footer", targeting) { AdResponse.Mixed(it.parse()) }

    /**
     * The related slot's JSON is an array of native ads rather than a single ad.
     */
    fun createRelatedMediator(contextId: ContextId, targeting: AdTargeting) =
            Mediator(contextId, "related", targeting) { AdResponse.Related(it.parse<Array<NativeAd>>().toList()) }

    fun createStreamMediator(contextId: ContextId, targeting: AdTargeting) =
            Mediator(contextId, "box", targeting) { AdResponse.Stream(it.parse()) }

    /**
     * The reified type lets each mediator hand Gson the class it expects without passing one.
     */
    private inline fun <reified T> String.parse(): T = DataUtils.gson().fromJson(this, T::class.java)

    inner class Mediator<T : AdResponse>(private val contextId: ContextId, private val slot: String,
            private val targeting: AdTargeting, private val parse: (String) -> T) {

        /** Emits the ad once, or completes empty on no fill (no ad service, no ad unit, a failed request). */
        fun request(context: Context): Observable<T> {
            // With no ad server configured, no request is made.
            val base = serverUrl ?: return Observable.empty()
            // e.g. FRONT_PAGE and "box" give the path "front_page/box.json", and a category "High
            // School Sports" is sent as "high-school-sports".
            val url = Uri.parse(base).buildUpon()
                    .appendEncodedPath("${contextId.name.lowercase()}/$slot.json")
                    .appendQueryParameter("app", context.packageName)
                    .appendQueryParameter("category", AdTargeting.sanitize(targeting.categoryName))
                    .appendQueryParameter("subcategory", AdTargeting.sanitize(targeting.subcategoryName))
            // The location passes through fuzLocationToPrecision with 2; lat and lon are added
            // only when a location exists and that call returns one.
            targeting.location?.let { LocationUtils.fuzLocationToPrecision(it, 2) }?.let {
                url.appendQueryParameter("lat", it.latitude.toString()).appendQueryParameter("lon", it.longitude.toString())
            }
            // Any error, from the fetch or from parsing, ends in completion with nothing emitted,
            // which callers read as no fill.
            return network.fetch(url.build().toString()).map { parse(it) }.toObservable().onErrorResumeNext(Observable.empty())
        }
    }
}

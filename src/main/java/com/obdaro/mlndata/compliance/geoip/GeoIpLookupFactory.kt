package com.obdaro.mlndata.compliance.geoip

import com.google.gson.annotations.SerializedName
import com.obdaro.android.mln.application.network.NetworkService
import com.obdaro.android.tools.data.DataUtils
import com.obdaro.mlndata.compliance.Compliance
import rx.Observable

/**
 * Asks the geo-IP service where the user is and which privacy law applies there. The config (the
 * GEOIP_SERVICE_CONFIG setting) names the service URL, the regions under CCPA and the countries
 * under GDPR.
 */
class GeoIpLookup(private val network: NetworkService, private val config: Config) {
    class Config(
            val url: String,
            @SerializedName("ccpa_regions") val ccpaRegions: List<String>?,
            @SerializedName("gdpr_countries") val gdprCountries: List<String>?)

    private class Answer(
            @SerializedName("country_code") val country: String?,
            @SerializedName("region_code") val region: String?)

    /** One area; UNKNOWN when the service fails or cannot place the user. */
    fun lookupComplianceAreas(): Observable<Compliance> = network.fetch(config.url)
            .map { json ->
                val answer = DataUtils.gson().fromJson(json, Answer::class.java)
                when {
                    answer.country == null -> Compliance.UNKNOWN
                    config.ccpaRegions.orEmpty().contains(answer.region) -> Compliance.CCPA
                    config.gdprCountries.orEmpty().contains(answer.country) -> Compliance.GDPR
                    else -> Compliance.NONE
                }
            }
            .onErrorReturn { Compliance.UNKNOWN }
            .toObservable()
}

object GeoIpLookupFactory {
    @JvmStatic
    fun create(network: NetworkService, config: String): GeoIpLookup =
            GeoIpLookup(network, DataUtils.gson().fromJson(config, GeoIpLookup.Config::class.java))
}

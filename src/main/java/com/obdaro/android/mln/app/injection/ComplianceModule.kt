/*
 * Builds the compliance step of app loading from app settings, using CCPA_DOMAIN to get a CCPA
 * configuration and GEOIP_SERVICE_CONFIG to build a geo-IP lookup. When the CCPA prompt hasn't
 * been shown yet, that lookup can turn off the configuration's warm-welcome flag. The
 * configuration is zipped with a start time into a LoadingResult, whose applier hands a
 * ComplianceModule to the activity.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import com.obdaro.android.mln.application.loading.LoadingResult
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.mlndata.compliance.Compliance
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.obdaro.mlndata.compliance.geoip.GeoIpLookupFactory
import com.obdaro.mlndata.content.SettingRetriever
import rx.Observable
import rx.Single
import timber.log.Timber

class ComplianceModule(val ccpaConfig: CcpaConfiguration) {
    object Loader {
        @JvmStatic
        fun load(settings: SettingRetriever, hasShownCcpa: Boolean): Observable<LoadingResult> {
            val network = MobileLocalNews.getNetworkService()
            val appId = MobileLocalNews.getAppId()
            // Single.just takes its value when load runs, so the start time is the elapsed time at
            // this call, not at subscription.
            val startSingle = Single.just(AppLoadingActivity.getElapsedMs())
            val ccpaConfigSingle = settings.getSetting("CCPA_DOMAIN")
                    ?.let {
                        // Both a missing CCPA_DOMAIN setting and a null result from create end in
                        // the same error configuration, so ccpaConfigSingle is never null.
                        CcpaConfiguration.create(network, it, appId) ?: Single.just(CcpaConfiguration
                                .createErrorConfiguration(listOf("Loading: AppSettings.CCPA_DOMAIN not set for this app.")))
                    } ?: Single.just(CcpaConfiguration.createErrorConfiguration(listOf("Loading: AppSettings.CCPA_DOMAIN not set for this app.")))

            //if we're showing a ccpa popup for the first time, add a geoip lookup
            val geoIpLookup = settings.getSetting("GEOIP_SERVICE_CONFIG") {
                GeoIpLookupFactory.create(network, it)
            }
            // The geo-IP lookup is attempted only when the prompt hasn't been shown and a lookup
            // could be built; otherwise the configuration passes through unchanged.
            val ccpaSingle = if (!hasShownCcpa && geoIpLookup != null) {
                ccpaConfigSingle.flatMap { ccpaConfig ->
                    if (ccpaConfig.isLive && ccpaConfig.shouldShowWarmWelcome) {
                        // Only a live configuration that wants the warm welcome is checked; the
                        // flag stays true only for CCPA or UNKNOWN, so any other area result turns
                        // it off.
                        geoIpLookup.lookupComplianceAreas().map { compliances ->
                            ccpaConfig.copy(shouldShowWarmWelcome = compliances == Compliance.CCPA || compliances == Compliance.UNKNOWN)
                        }.toSingle()
                    } else {
                        Single.just(ccpaConfig)
                    }
                }
            } else {
                ccpaConfigSingle
            }

            // The zip emits once both the start time and the configuration are available,
            // producing exactly one LoadingResult.
            return Single.zip(startSingle, ccpaSingle) { start, ccpaConfig ->
                val module = ComplianceModule(ccpaConfig)
                LoadingResult(
                        "ComplianceModule",
                        start,
                        LoadingResult.Applier { activity ->
                            if (ccpaConfig.isErrorConfig) {
                                // Errors are only logged, one per line; the module is applied
                                // below whether or not the configuration is an error
                                // configuration.
                                Timber.i("Ccpa is errored. Setting isLive to false. Errors:")
                                ccpaConfig.errors.forEach { error ->
                                    Timber.i("  $error")
                                }
                            }
                            activity.applyComplianceModule(module)
                        })
            }.toObservable()
        }
    }
}

/*
 * Loads the app's CCPA document and turns it into a configuration. create builds the URL, fetches
 * the text and parses it. Any failure to fetch or parse becomes an error configuration that holds
 * the message. parse validates the three text sections into one shared error list. The document's
 * live and warm welcome flags are used only when that list stays empty.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.SerializedName
import com.obdaro.android.mln.application.network.NetworkService
import com.obdaro.android.tools.data.DataUtils
import okhttp3.HttpUrl
import rx.Single

/**
 * The app's CCPA settings and texts, from the document at `<domain>/ccpa/<appId>.json`. A document
 * with missing texts, or one that cannot be loaded, gives an error configuration, which is not live.
 */
data class CcpaConfiguration(
        val isLive: Boolean,
        val shouldShowWarmWelcome: Boolean,
        val isErrorConfig: Boolean,
        val errors: List<String>,
        val controlsText: CcpaControlsText? = null,
        val requestText: CcpaRequestText? = null,
        val settingsText: CcpaSettingsText? = null) {

    /**
     * Shape of the JSON document. The warm welcome flag is read from "warm_welcome".
     */
    private class Document(
            val live: Boolean,
            @SerializedName("warm_welcome") val warmWelcome: Boolean,
            val controls: CcpaControlsText.Data?,
            val request: CcpaRequestText.Data?,
            val settings: CcpaSettingsText.Data?)

    companion object {
        /** Null when domain and app id give no valid URL. */
        @JvmStatic
        fun create(network: NetworkService, domain: String, appId: Int): Single<CcpaConfiguration>? =
                HttpUrl.parse("$domain/ccpa/$appId.json")?.let { url ->
                    network.fetch(url.toString())
                            .map { parse(it) }
                            .onErrorReturn { createErrorConfiguration(listOf("Loading: $it")) }
                }

        /**
         * Anything thrown here, such as malformed JSON, reaches onErrorReturn in create and
         * becomes a "Loading:" error configuration.
         */
        private fun parse(json: String): CcpaConfiguration {
            val document = DataUtils.gson().fromJson(json, Document::class.java)
            val errors = mutableListOf<String>()
            val controls = CcpaControlsText.validateFromData(document.controls, errors)
            val request = CcpaRequestText.validateFromData(document.request, errors)
            val settings = CcpaSettingsText.validateFromData(document.settings, errors)
            // An error in any one section fails the whole configuration. In that case live and
            // warm welcome are both false and no texts are kept.
            return if (errors.isEmpty()) {
                CcpaConfiguration(document.live, document.warmWelcome, false, errors, controls, request, settings)
            } else createErrorConfiguration(errors)
        }

        @JvmStatic
        fun createErrorConfiguration(errors: List<String>) = CcpaConfiguration(false, false, true, errors)
    }
}

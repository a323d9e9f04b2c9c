/*
 * Builds a non-null CcpaControlsText from a nullable, Gson-mapped Data section and records each
 * absent piece in an error list owned by the caller. Data carries the raw JSON keys;
 * validateFromData checks each key and adds one message per null. It fills the gaps with empty
 * strings, so it always returns an object. Callers must read the errors list afterwards to tell a
 * complete result from a padded one.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

class CcpaControlsText(
    val trackingTitle: String, val trackingDescription: String,
    val requestTitle: String, val requestDescription: String) {

    override fun toString(): String = "CcpaControlsText( tracking-t:\"${trackingTitle}\", tracking-d:\"${trackingDescription}\", dns-t:\"${requestTitle}\", dns-d:\"${requestDescription}\" )"

    /**
     * Every field is nullable because Gson leaves a property null when its key is absent from the
     * JSON.
     */
    class Data(
        @Expose @SerializedName("targeting") val trackingTitle: String?,
        @Expose @SerializedName("targeting_detail") val trackingDescription: String?,
        @Expose @SerializedName("do_not_sell") val requestTitle: String?,
        @Expose @SerializedName("dns_detail") val requestDescription: String?) {
        override fun toString(): String = "CcpaControlsText.Data( tracking-t:\"${trackingTitle}\", tracking-d:\"${trackingDescription}\", dns-t:\"${requestTitle}\", dns-d:\"${requestDescription}\" )"
    }

    companion object {
        private val TAG = "CcpaControlsText"
        private val EMPTY_JSON = "CcpaControlsText: section missing."
        private val EMPTY_TRACKING_TITLE = "CcpaControlsText: missing tracking title."
        private val EMPTY_TRACKING_BODY = "CcpaControlsText: missing tracking body."
        private val EMPTY_REQUEST_TITLE = "CcpaControlsText: missing request title."
        private val EMPTY_REQUEST_BODY = "CcpaControlsText: missing request body."

        /**
         * JvmStatic exposes this as a static method for Java callers. The errors list is only
         * appended to, so one list can gather messages from several sections.
         */
        @JvmStatic
        fun validateFromData(data: CcpaControlsText.Data?, errors: MutableList<String> ): CcpaControlsText {
            if ( data == null ) {
                errors.add(EMPTY_JSON)
            }
            else {
                // Only null counts as missing: a key present with an empty string passes without a
                // message.
                if (data.trackingTitle == null) errors.add(EMPTY_TRACKING_TITLE)
                if (data.trackingDescription == null) errors.add(EMPTY_TRACKING_BODY)
                if (data.requestTitle == null) errors.add(EMPTY_REQUEST_TITLE)
                if (data.requestDescription == null) errors.add(EMPTY_REQUEST_BODY)
            }
            return CcpaControlsText(data?.trackingTitle ?: "",
                data?.trackingDescription ?: "",
                data?.requestTitle ?: "",
                data?.requestDescription ?: "")
        }
    }
}

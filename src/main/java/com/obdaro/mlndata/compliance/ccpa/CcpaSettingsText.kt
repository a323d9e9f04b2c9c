/*
 * Converts the controls part of the settings text from its Gson-mapped Data form into a
 * CcpaSettingsText with two non-null strings. Each gap is reported through the caller's errors
 * list. The result is returned even when messages were added, so callers decide from the list
 * whether to use it.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

class CcpaSettingsText(
    val controlSettingText: String,
    val controlSummary: String) {

    override fun toString(): String = "CcpaSettingsText( controls:\"${controlSettingText}\", control detail:\"${controlSummary}\" )"

    /**
     * Maps the JSON keys controls and controls_detail; either property is null when its key is
     * absent.
     */
    class Data(
        @Expose @SerializedName("controls") val controlSettingText: String?,
        @Expose @SerializedName("controls_detail") val controlSummary: String?) {

        override fun toString(): String = "CcpaSettingsText.Data( controls:\"${controlSettingText}\", control detail:\"${controlSummary}\" )"
    }

    companion object {
        private val TAG = "CcpaSettingsText"
        private val EMPTY_JSON = "CcpaSettingsText: section missing."
        private val EMPTY_CONTROLS = "CcpaSettingsText: missing controls."
        private val EMPTY_CONTROLS_SUMMARY = "CcpaSettingsText: missing controls summary."

        @JvmStatic
        fun validateFromData(data: CcpaSettingsText.Data?, errors: MutableList<String> ): CcpaSettingsText {
            if ( data == null ) {
                errors.add(EMPTY_JSON)
            }
            else {
                if (data.controlSettingText == null) errors.add(EMPTY_CONTROLS)
                if (data.controlSummary == null) errors.add(EMPTY_CONTROLS_SUMMARY)
            }
            // Null data yields one message and two empty strings; null fields yield one message
            // each.
            return CcpaSettingsText(data?.controlSettingText ?: "",
                data?.controlSummary ?: "")
        }
    }
}

/*
 * Validates the request-page text section: a nullable, Gson-mapped Data is checked field by field,
 * and each null adds a message to the caller's errors list. The returned CcpaRequestText always
 * holds five non-null strings. Both classes are data classes, so equality and toString come from
 * their properties.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

data class CcpaRequestText(
    val pageTitle: String,
    val email: String,
    val preferenceLabel: String,
    val accessLabel: String,
    val deleteLabel: String) {

    /**
     * Keys such as station_email map onto nullable properties, and a missing key leaves its
     * property null.
     */
    data class Data(
        @Expose @SerializedName("page_title") val pageTitle: String?,
        @Expose @SerializedName("station_email") val email: String?,
        @Expose @SerializedName("preference_label") val preferenceLabel: String?,
        @Expose @SerializedName("access_label") val accessLabel: String?,
        @Expose @SerializedName("delete_label") val deleteLabel: String?)

    companion object {
        private val TAG = "CcpaRequestText"
        private val EMPTY_JSON = "CcpaRequestText: section missing."
        private val EMPTY_PAGE_TITLE = "CcpaRequestText: missing page title."
        private val EMPTY_EMAIL = "CcpaRequestText: missing email."
        private val EMPTY_PREFERENCE_LABEL = "CcpaRequestText: missing preference label"
        private val EMPTY_ACCESS_LABEL = "CcpaRequestText: missing access label"
        private val EMPTY_DELETE_LABEL = "CcpaRequestText: missing delete label"

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaRequestText {
            if ( data == null ) {
                errors.add(EMPTY_JSON)
            }
            else {
                // The five checks run independently, so a Data with only pageTitle set adds four
                // messages.
                if (data.pageTitle == null) errors.add(EMPTY_PAGE_TITLE)
                if (data.email == null) errors.add(EMPTY_EMAIL)
                if (data.preferenceLabel == null) errors.add(EMPTY_PREFERENCE_LABEL)
                if (data.accessLabel == null) errors.add(EMPTY_ACCESS_LABEL)
                if (data.deleteLabel == null) errors.add(EMPTY_DELETE_LABEL)
            }
            // When data itself is null, one section message is recorded and every field becomes an
            // empty string.
            return CcpaRequestText(data?.pageTitle ?: "",
                data?.email ?: "",
                data?.preferenceLabel ?: "",
                data?.accessLabel ?: "",
                data?.deleteLabel ?: "")
        }
    }
}

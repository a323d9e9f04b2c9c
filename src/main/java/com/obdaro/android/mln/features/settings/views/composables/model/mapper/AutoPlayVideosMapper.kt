/*
 * Converts the video auto-play setting between stored preference strings read from string
 * resources, dialog option positions, and VideoAutoPlayType values. Positions 0, 1 and 2 stand for
 * enabled, Wi-Fi only and disabled, in that order.
 */
package com.obdaro.android.mln.features.settings.views.composables.model.mapper

import android.content.Context

import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType

object AutoPlayVideosMapper {

    /**
     * These positions are the only ones that mapAutoPlayVideoValueToPosition returns.
     */
    private const val kVideoAutoPlayEnabled = 0
    private const val kVideoAutoPlayWifiOnly = 1
    private const val kVideoAutoPlayDisabled = 2

    /**
     * Compares against the resolved resource strings, and any value that matches neither yields
     * DISABLED.
     */
    fun mapAutoPlayVideosPreferenceToEnum(context: Context, value: String) =
        when(value) {
            context.getString(R.string.enabled_value) -> VideoAutoPlayType.ENABLED
            context.getString(R.string.wifi_only_value) -> VideoAutoPlayType.WIFI_ONLY
            else -> VideoAutoPlayType.DISABLED
        }

    /**
     * An out-of-range position such as 5 or -1 falls through to the disabled value.
     */
    fun mapAutoPlayVideoPositionToPreferenceValue(context: Context, optionPosition: Int): String =
        when(optionPosition) {
            kVideoAutoPlayEnabled -> context.getString(R.string.enabled_value)
            kVideoAutoPlayWifiOnly -> context.getString(R.string.wifi_only_value)
            else -> context.getString(R.string.disabled_value)
        }

    /**
     * This uses the same fallback as the string mapping, so unknown positions become DISABLED.
     */
    fun mapAutoPlayVideoPositionToEnum(value: Int) =
        when(value) {
            kVideoAutoPlayEnabled -> VideoAutoPlayType.ENABLED
            kVideoAutoPlayWifiOnly -> VideoAutoPlayType.WIFI_ONLY
            else -> VideoAutoPlayType.DISABLED
        }

    /**
     * This when expression is exhaustive over the enum with no else, so adding a constant forces a
     * new branch here.
     */
    fun mapAutoPlayVideoValueToPosition(value: VideoAutoPlayType) =
        when(value) {
            VideoAutoPlayType.ENABLED -> kVideoAutoPlayEnabled
            VideoAutoPlayType.WIFI_ONLY -> kVideoAutoPlayWifiOnly
            VideoAutoPlayType.DISABLED -> kVideoAutoPlayDisabled
        }
}

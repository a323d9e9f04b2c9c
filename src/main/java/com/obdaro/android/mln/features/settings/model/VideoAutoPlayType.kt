/*
 * Lists the video auto-play choices and reads the saved one from shared preferences through the
 * mapper.
 */
package com.obdaro.android.mln.features.settings.model

import android.content.Context
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.AutoPlayVideosMapper

enum class VideoAutoPlayType {
    ENABLED, WIFI_ONLY, DISABLED;

    companion object {
        /**
         * SettingsViewModel also writes the choice under this key, so both must stay the same.
         */
        const val PREF_KEY = "video_auto_play"

        /** The saved choice; ENABLED until one is saved. */
        @JvmStatic
        fun fromPreferences(context: Context) = AutoPlayVideosMapper.mapAutoPlayVideosPreferenceToEnum(context,
                MobileLocalNews.getSharedPreferences(context).getString(PREF_KEY, null) ?: context.getString(R.string.enabled_value))
    }
}

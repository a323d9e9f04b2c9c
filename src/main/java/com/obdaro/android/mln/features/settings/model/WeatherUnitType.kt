/*
 * Lists the weather unit choices and reads the saved one from shared preferences through the
 * mapper.
 */
package com.obdaro.android.mln.features.settings.model

import android.content.Context
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.WeatherUnitMapper

enum class WeatherUnitType {
    CELSIUS, FAHRENHEIT;

    companion object {
        /**
         * Shared with SettingsViewModel's save; when nothing is stored under it, the mapper
         * receives an empty string.
         */
        const val PREF_KEY = "weather_unit"

        /** The saved choice; FAHRENHEIT until one is saved. */
        @JvmStatic
        fun fromPreferences(context: Context) = WeatherUnitMapper.mapWeatherPreferenceToEnum(context,
                MobileLocalNews.getSharedPreferences(context).getString(PREF_KEY, null).orEmpty())
    }
}

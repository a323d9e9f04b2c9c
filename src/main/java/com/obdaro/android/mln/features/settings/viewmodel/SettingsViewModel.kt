/*
 * Keeps the settings screen's Compose state and writes the auto-play and weather unit choices to
 * shared preferences. The load methods copy a saved value into state. The save methods take a
 * dialog position, store its preference string through the mapper, set the matching enum and hide
 * the dialog.
 */
package com.obdaro.android.mln.features.settings.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType
import com.obdaro.android.mln.features.settings.model.WeatherUnitType
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.AutoPlayVideosMapper
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.WeatherUnitMapper

class SettingsViewModel : ViewModel() {
    /** Compose state: the screen recomposes when a field changes. */
    class UiState {
        var isDebugModeEnabled by mutableStateOf(false)
        /**
         * These defaults show until the matching load method runs.
         */
        var videoAutoPlayState by mutableStateOf(VideoAutoPlayType.ENABLED)
        var videoAutoPlayModalVisible by mutableStateOf(false)
        var weatherUnitTypeState by mutableStateOf(WeatherUnitType.FAHRENHEIT)
        var weatherUnitModalVisible by mutableStateOf(false)
    }

    /**
     * One state object per view model, so it outlives a rebuilt activity.
     */
    val uiState = UiState()

    fun loadAutoPlayVideoInitialValue(context: Context) {
        uiState.videoAutoPlayState = VideoAutoPlayType.fromPreferences(context)
    }

    fun loadWeatherUnitInitialValue(context: Context) {
        uiState.weatherUnitTypeState = WeatherUnitType.fromPreferences(context)
    }

    /** Saves the dialog's option at [position] and closes the dialog. */
    fun saveVideoAutoPlay(context: Context, position: Int) {
        // The preference string and the state enum both come from the same position, so the two
        // mapper calls must agree on one option order.
        save(context, VideoAutoPlayType.PREF_KEY, AutoPlayVideosMapper.mapAutoPlayVideoPositionToPreferenceValue(context, position))
        uiState.videoAutoPlayState = AutoPlayVideosMapper.mapAutoPlayVideoPositionToEnum(position)
        // Clearing the flag removes the dialog from composition, since the dialog checks it before
        // drawing.
        uiState.videoAutoPlayModalVisible = false
    }

    fun saveWeatherUnit(context: Context, position: Int) {
        save(context, WeatherUnitType.PREF_KEY, WeatherUnitMapper.mapWeatherUnitPositionToPreferenceValue(context, position))
        uiState.weatherUnitTypeState = WeatherUnitMapper.mapWeatherUnitPositionToEnum(position)
        uiState.weatherUnitModalVisible = false
    }

    /**
     * apply queues the write without blocking the caller.
     */
    private fun save(context: Context, key: String, value: String) =
            MobileLocalNews.getSharedPreferences(context).edit().putString(key, value).apply()
}

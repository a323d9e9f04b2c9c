package com.obdaro.mlndata.channels

import android.content.SharedPreferences
import com.obdaro.android.tools.data.DataUtils
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

/** A weather channel's current conditions, as the weather server gives them. */
class CurrentConditions(val temperatureF: Double, val phrase: String)

/**
 * The weather channels the user tracks, in the order added, and which of them send alerts; kept
 * in [prefs]. [onChange] runs after every change.
 */
class WeatherManager(private val prefs: SharedPreferences, private val onChange: () -> Unit) {
    val channels: List<WeatherContentChannel>
        get() = prefs.getString(KEY_CHANNELS, null)
                ?.let { DataUtils.gson().fromJson(it, Array<WeatherContentChannel>::class.java).toList() }
                .orEmpty()

    /** The channel tracked first, which the home screen's weather shows. */
    val trackedChannel: WeatherContentChannel?
        get() = channels.firstOrNull()

    fun isTrackingChannel(id: String) = channels.any { it.id == id }

    fun addChannel(channel: WeatherContentChannel, enabled: Boolean) {
        save(channels.filter { it.id != channel.id } + channel, if (enabled) enabledIds() + channel.id else enabledIds() - channel.id)
    }

    fun isChannelEnabled(id: String) = id in enabledIds()

    fun setChannelEnabled(id: String, enabled: Boolean) =
            save(channels, if (enabled) enabledIds() + id else enabledIds() - id)

    fun enabledChannelIds(): List<String> = channels.map { it.id }.filter { it in enabledIds() }

    private fun enabledIds(): Set<String> = prefs.getStringSet(KEY_ENABLED, null).orEmpty()

    private fun save(channels: List<WeatherContentChannel>, enabled: Set<String>) {
        prefs.edit().putString(KEY_CHANNELS, DataUtils.gson().toJson(channels)).putStringSet(KEY_ENABLED, enabled).apply()
        onChange()
    }

    private companion object {
        const val KEY_CHANNELS = "push_weather_channels"
        const val KEY_ENABLED = "push_weather_enabled"
    }
}

/*
 * Converts the weather unit setting between stored preference strings, dialog option positions and
 * WeatherUnitType values, with position 0 for Celsius and 1 for Fahrenheit. Each mapping tests
 * only for Celsius and treats everything else as Fahrenheit.
 */
package com.obdaro.android.mln.features.settings.views.composables.model.mapper

import android.content.Context

import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.model.WeatherUnitType

object WeatherUnitMapper {

    private const val kWeatherUnitCelsius = 0
    private const val kWeatherUnitFahrenheit = 1

    /**
     * Any position other than 0, such as 2, stores the Fahrenheit value.
     */
    fun mapWeatherUnitPositionToPreferenceValue(context: Context, optionPosition: Int): String =
        when(optionPosition) {
            kWeatherUnitCelsius ->  context.getString(R.string.celsius_value)
            else -> context.getString(R.string.fahrenheit_value)
        }


    fun mapWeatherPreferenceToEnum(context: Context, preferenceString: String) =
        when(preferenceString) {
            context.getString(R.string.celsius_value) -> WeatherUnitType.CELSIUS
            else -> WeatherUnitType.FAHRENHEIT
        }

    fun mapWeatherUnitPositionToEnum(position: Int) =
        when(position) {
            kWeatherUnitCelsius -> WeatherUnitType.CELSIUS
            else -> WeatherUnitType.FAHRENHEIT
        }

    /**
     * Because of the else branch, any other constant added to WeatherUnitType would map to
     * position 1.
     */
    fun mapWeatherUnitEnumToPosition(weatherUnitType: WeatherUnitType) =
        when(weatherUnitType) {
            WeatherUnitType.CELSIUS -> kWeatherUnitCelsius
            else -> kWeatherUnitFahrenheit
        }
}

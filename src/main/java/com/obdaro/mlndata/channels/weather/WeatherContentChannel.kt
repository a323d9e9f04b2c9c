package com.obdaro.mlndata.channels.weather

/** A weather channel of the weather server: alerts and conditions for the area around lat/lon. */
data class WeatherContentChannel(val id: String, val name: String, val isPushEnabled: Boolean, val lat: Double, val lon: Double)

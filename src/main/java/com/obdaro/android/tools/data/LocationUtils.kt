package com.obdaro.android.tools.data

import android.location.Location
import java.math.BigDecimal
import java.math.RoundingMode

object LocationUtils {
    /** A copy of [location] with latitude and longitude rounded half up to [digits] decimals. */
    @JvmStatic
    fun fuzLocationToPrecision(location: Location, digits: Int) = Location(location).apply {
        latitude = BigDecimal.valueOf(latitude).setScale(digits, RoundingMode.HALF_UP).toDouble()
        longitude = BigDecimal.valueOf(longitude).setScale(digits, RoundingMode.HALF_UP).toDouble()
    }
}

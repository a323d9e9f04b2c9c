package com.obdaro.android.mln.ads.mediation

import android.location.Location

/** What an ad request is targeted by; equal targetings share one cached ad set. */
data class AdTargeting(val categoryName: String?, val subcategoryName: String?, val location: Location?) {
    companion object {
        /** A targeting value as the ad service takes it: lowercase words joined by '-', e.g. "High School Sports" -> "high-school-sports". */
        @JvmStatic
        fun sanitize(name: String?): String =
                name.orEmpty().lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }.joinToString("-")
    }
}

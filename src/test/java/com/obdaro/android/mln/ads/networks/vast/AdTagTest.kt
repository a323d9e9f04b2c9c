/*
 * Renders a VAST ad tag that uses every supported macro, once with full targeting and once with
 * empty targeting. The id argument is URL-encoded, so "a$1 b/c" becomes "a%241+b%2Fc". Category
 * and subcategory are lower-cased and hyphenated with punctuation dropped. Location is coarsened,
 * so 40.445, -79.995 shows as 40.45, -80.0. Without a location, both location macros stay
 * literally in the URL.
 */
package com.obdaro.android.mln.ads.networks.vast

import android.location.Location
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.tools.data.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class AdTagTest {
    @Test
    fun rendersTheMacrosWithFuzzedLocationOrLeavesLocationMacros() {
        val tag = AdTag("https://vast.example.com/tag?an=[APP_NAME]&ua=[DEVICE_UA]&b=[APP_BUNDLE]&ip=[IP_ADDR]" +
                "&id=[AD_IDFA]&t=[ID_TYPE]&c=[CATEGORY]&s=[SUBCATEGORY]&lat=[LATITUDE]&lon=[LONGITUDE]&r=[CORRELATOR]")
        val start = System.currentTimeMillis()
        val at = Location("gps").apply { latitude = 40.445; longitude = -79.995 }
        // Splitting on "&r=" separates the correlator, a millisecond timestamp from the time of
        // the call, from the fixed part of the URL.
        val (url, r) = tag.renderUrl("a\$1 b/c", AdTargeting("High School Sports", "Friday Night!", at)).split("&r=")
        val (plain, r2) = tag.renderUrl("u", AdTargeting(null, null, null)).split("&r=")
        val head = "https://vast.example.com/tag?an=ExampleNews&ua=ExampleAgent%2F4&b=com.example.newsapp" +
                "&ip=${URLEncoder.encode(NetworkUtils.getIPAddress(true), "utf-8")}"
        assertEquals("$head&id=a%241+b%2Fc&t=adid&c=high-school-sports&s=friday-night&lat=40.45&lon=-80.0", url)
        assertEquals("$head&id=u&t=adid&c=&s=&lat=[LATITUDE]&lon=[LONGITUDE]", plain)
        assertTrue(listOf(r, r2).all { it.toLong() in start..System.currentTimeMillis() })
    }
}

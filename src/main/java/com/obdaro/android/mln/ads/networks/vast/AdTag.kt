/*
 * Builds an ad request URL by filling bracketed placeholders in a template URL. Fixed app values
 * and the device IP are URL-encoded once per instance, while per-request values come from the
 * caller's ID and targeting on each renderUrl call. Location placeholders are filled only when
 * targeting carries a location.
 */
package com.obdaro.android.mln.ads.networks.vast

import android.location.Location
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.tools.data.LocationUtils
import com.obdaro.android.tools.data.NetworkUtils
import java.net.URLEncoder
import org.threeten.bp.Instant

class AdTag(val baseUrl: String) {
  private val appName = "ExampleNews".encode()
  private val packageId = "com.example.newsapp".encode()
  /**
   * Read once, when the tag is constructed, so every URL rendered by this instance carries the
   * same address even if the network changes.
   */
  private val ipAddress = NetworkUtils.getIPAddress(true).encode()

  fun renderUrl(
      uuid: String,
      targeting: AdTargeting): String {
    // Each placeholder is matched literally by its own Regex and every occurrence is replaced;
    // placeholders absent from baseUrl are simply left out.
    var renderedUrl = baseUrl
        .replace(RE_APP_NAME, appName)
        .replace(RE_DEVICE_UA, USER_AGENT)
        .replace(RE_APP_BUNDLE, packageId)
        .replace(RE_IP_ADDR, ipAddress)
        .replace(RE_AD_IDFA, uuid.encode())
        .replace(RE_CATEGORY, AdTargeting.sanitize(targeting.categoryName).encode())
        .replace(RE_SUBCATEGORY, AdTargeting.sanitize(targeting.subcategoryName).encode())
        .replace(RE_ID_TYPE, "adid")
        .replace(RE_CACHEBUSTER, Instant.now().toEpochMilli().toString())

    // With no location, any [LATITUDE] and [LONGITUDE] tokens stay unreplaced in the returned URL.
    targeting.location?.let { location ->
      val fuzzed = LocationUtils.fuzLocationToPrecision(location, 2)
      renderedUrl = renderedUrl
          .replace(RE_LATITUDE, fuzzed.latitude.toString().encode())
          .replace(RE_LONGITUDE, fuzzed.longitude.toString().encode())
    }

    return renderedUrl

  }

  companion object {
    private val USER_AGENT: String = "ExampleAgent/4".encode()
    private val RE_DEVICE_UA = Regex("\\[DEVICE_UA]")
    private val RE_APP_NAME = Regex("\\[APP_NAME]")
    private val RE_APP_BUNDLE = Regex("\\[APP_BUNDLE]")
    private val RE_IP_ADDR = Regex("\\[IP_ADDR]")
    private val RE_AD_IDFA = Regex("\\[AD_IDFA]")
    private val RE_CATEGORY = Regex("\\[CATEGORY]")
    private val RE_SUBCATEGORY = Regex("\\[SUBCATEGORY]")
    private val RE_LATITUDE = Regex("\\[LATITUDE]")
    private val RE_LONGITUDE = Regex("\\[LONGITUDE]")
    private val RE_ID_TYPE = Regex("\\[ID_TYPE]")
    private val RE_CACHEBUSTER = Regex("\\[CORRELATOR]")

    /**
     * Form-style UTF-8 encoding: a space becomes '+' and reserved characters such as '&' or '['
     * become percent escapes.
     */
    private fun String.encode(): String {
      return URLEncoder.encode(this, "utf-8")
    }
  }
}

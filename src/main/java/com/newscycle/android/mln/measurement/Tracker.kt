/*
 * Merges the parameters set once for a property and client into every hit and passes the result to
 * GoogleAnalytics.send, which POSTs it or drops it when no collector is set.
 */
package com.newscycle.android.mln.measurement

/** Sends hits for one property ([trackerId]) and client; the values set here go with every hit. */
class Tracker internal constructor(private val analytics: GoogleAnalytics, trackerId: String, clientId: String) {
    private val params = hashMapOf("v" to "1", "tid" to trackerId, "cid" to clientId)
    var isAnonymizeIp = false
    var screenName: String? = null

    fun setAppName(appName: String) {
        params["an"] = appName
    }

    fun setAppVersion(appVersion: String) {
        params["av"] = appVersion
    }

    fun setUserAgent(userAgent: String) {
        params["ua"] = userAgent
    }

    fun setPage(page: String, title: String) {
        params["dp"] = page
        params["dt"] = title
    }

    fun send(hit: Map<String, String>) {
        val all = HashMap(params)
        screenName?.let { all["cd"] = it }
        if (isAnonymizeIp) all["aip"] = "1"
        // The hit's own keys win over the tracker's, so a ScreenViewBuilder's "cd" replaces
        // [screenName] and a PageViewBuilder's "dp" replaces setPage's.
        analytics.send(all + hit)
    }
}

package com.newscycle.android.mln.measurement

import android.content.Context
import java.io.IOException
import java.util.concurrent.Executors
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Measurement protocol (v1) client: its trackers' hits are POSTed as form parameters to
 * [collectorUrl], one at a time and in order, off the main thread. Without a collector nothing is sent.
 */
class GoogleAnalytics private constructor() {
    var collectorUrl: String? = null

    fun newTracker(trackerId: String, clientId: String) = Tracker(this, trackerId, clientId)

    internal fun send(hit: Map<String, String>) {
        val url = collectorUrl ?: return
        val body = FormBody.Builder().apply { hit.forEach { (key, value) -> add(key, value) } }.build()
        sender.execute {
            try {
                client.newCall(Request.Builder().url(url).post(body).build()).execute().close()
            } catch (e: IOException) {
                Timber.w(e, "Hit not sent to %s", url)
            }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val sender = Executors.newSingleThreadExecutor { Thread(it, "measurement").apply { isDaemon = true } }
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

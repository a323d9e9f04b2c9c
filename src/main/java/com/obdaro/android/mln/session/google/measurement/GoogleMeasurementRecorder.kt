/*
 * Builds a tracker group from a JSON config and forwards screen and event hits to it. The
 * constructor parses the config and keeps only trackers that have an id. If none are left, it
 * falls back to an EmptyTrackerGroup, so trackerGroup is non-null after init. Both attach and
 * startSession go through setup, which gets the GoogleAnalytics instance once and has the group
 * build its trackers. Only startSession opens a new session. Until setup has produced trackers,
 * onEvent drops every event.
 */
package com.obdaro.android.mln.session.google.measurement

import android.content.Context
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen
import com.obdaro.android.tools.data.DataUtils
import com.newscycle.android.mln.measurement.GoogleAnalytics
import timber.log.Timber

/**
 * Google Measurement Recorder that builds a [TrackerGroup] from the JSON config and
 * forwards [GoogleAnalyticsScreen] and [GoogleAnalyticsEvent] events to it.
 */
class GoogleMeasurementRecorder(
        configJson: String,
        clientId: String,
        private val mIsAdmin: Boolean) : BaseEventRecorder() {

    /**
     * Obtained once in setup from the application context and reused by every later attach or
     * startSession call.
     */
    private var infomakerGA: GoogleAnalytics? = null
    private var clientId: String = clientId
    private var trackerGroup: TrackerGroup? = null

    init {
        try {
            // Gson fills trackerConfigs from the "trackers" key. Any parse failure is rethrown as
            // a RuntimeException, so a malformed config stops construction.
            trackerGroup = DataUtils.gson().fromJson(configJson, TrackerGroup::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }

        trackerGroup?.apply {
            // The group is kept, with only its trackers that have a non-blank id, if there is one.
            // Otherwise every event would go to trackers that cannot be created.
            val validConfigs = trackerConfigs.filter { !it.trackerId.isNullOrBlank() }
            if (validConfigs.isEmpty()) {
                Timber.d(" Found no valid trackers, preventing group start")
                trackerGroup = null
            } else {
                trackerConfigs = validConfigs
            }
        }
        // Reached both when the JSON parsed to null and when no tracker had an id. The empty group
        // keeps isEmpty() true, so onEvent returns at once.
        if (trackerGroup == null) {
            Timber.d("Did not find any Google Analytics trackers.")
            trackerGroup = TrackerGroup.EmptyTrackerGroup()
        }
    }

    /**
     * Rebuilds the trackers without sending a new-session hit, so an existing session continues.
     */
    override fun attach(context: Context, appName: String, appVersion: String) {
        setup(context, appName, appVersion, clientId, false)
    }

    override fun startSession(
            context: Context,
            appName: String,
            appVersion: String,
            info: ReadableSessionInfo) {

        // With restart set to true, each sampled tracker sends a screen view that opens a new
        // session.
        setup(context, appName, appVersion, clientId, true)
    }

    override fun onEvent(event: Event) {
        val trackerGroup = trackerGroup ?: return

        // Stays true until setup has added at least one tracker, and is always true for the empty
        // group. Events that arrive earlier are dropped, not queued.
        if (trackerGroup.isEmpty()) {
            return
        }

        if (event is GoogleAnalyticsScreen) {

            var screenName = event.screenName
            var pageName = event.pageName
            // Admins are reported under the admin screen and page names, with or() falling back to
            // the regular names.
            if (mIsAdmin) {
                screenName = event.screenNameForAdmin.or(screenName)
                pageName = event.pageNameForAdmin.or(pageName)
            }

            // A screen event produces two hits per tracker: a screen view and then a page view.
            trackerGroup.trackView(screenName)
            trackerGroup.trackPage(pageName, event.pageTitle)
        }
        if (event is GoogleAnalyticsEvent) {
            val eventCategory = event.eventCategory
            val eventAction = event.eventAction
            val eventLabel = event.eventLabel
            // A missing value is sent as 0.
            val eventValue = event.eventValue.or(0L)
            trackerGroup.trackEvent(eventCategory, eventAction, eventLabel, eventValue)
        }
    }

    /**
     * Each call rebuilds the group's tracker list from scratch and reads the user's sampling value
     * from shared preferences, so a new sampling value takes effect on the next attach or session
     * start.
     */
    private fun setup(context: Context, appName: String, appVersion: String, clientId: String, restart: Boolean) {
        val applicationContext = context.applicationContext
        if (infomakerGA == null) {
            infomakerGA = GoogleAnalytics.getInstance(applicationContext)
        }
        trackerGroup?.apply {
            infomakerGA?.let { instance ->
                setupTrackers(
                        instance,
                        appName,
                        appVersion,
                        Persistence.getUserSamplingValue(MobileLocalNews.getSharedPreferences(context)),
                        clientId,
                        restart)
            }
        }
    }

}

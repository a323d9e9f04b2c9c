/*
 * Holds the tracker configs parsed from JSON and turns them into live trackers on the backing
 * GoogleAnalytics instance. Each screen, page and event hit is then sent to every live tracker.
 * setupTrackers must run first; until then the tracker list is empty and every track call loops
 * over nothing. All access to the tracker list goes through one lock, so a rebuild and a send
 * never interleave. EmptyTrackerGroup reports itself empty and turns setup, events and views into
 * no-ops.
 */
package com.obdaro.android.mln.session.google.measurement

import com.obdaro.android.mln.session.google.TrackerConfig
import com.google.common.collect.ImmutableList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.newscycle.android.mln.kotlin.extensions.WeakRef
import com.newscycle.android.mln.measurement.EventBuilder
import com.newscycle.android.mln.measurement.GoogleAnalytics
import com.newscycle.android.mln.measurement.PageViewBuilder
import com.newscycle.android.mln.measurement.ScreenViewBuilder
import com.newscycle.android.mln.measurement.Tracker
import timber.log.Timber

/**
 * Google Analytics tracker group, organizes a group of [TrackerConfig] to the backing
 * [GoogleAnalytics] implementation.
 *
 * When no valid trackers are configured, the recorder uses an empty group that supports
 * zero actions to allow for easy checking.
 */
open class TrackerGroup {

    @Expose
    @SerializedName("trackers")
    var trackerConfigs: List<TrackerConfig> = emptyList()
        set(trackers) {
            // Copied into an ImmutableList, so later changes to the caller's list do not reach the
            // group.
            field = ImmutableList.copyOf(trackers)
        }

    /**
     * Live trackers, replaced as a whole by each setupTrackers call and read or written only under
     * lock.
     */
    private var trackerList: List<Tracker> = emptyList()

    private val lock = Any()

    /**
     * Held through the WeakRef delegate and updated in setupTrackers when a different instance is
     * passed.
     */
    private var analytics: GoogleAnalytics? by WeakRef(null)

    open fun isEmpty(): Boolean {
        synchronized(lock) {
            return trackerList.isEmpty()
        }
    }

    open fun setupTrackers(instance: GoogleAnalytics, appName: String,
                           appVersion: String, userSampleValue: Int, clientId: String,
                           restart: Boolean) {
        Timber.d("Setup Trackers Called!")
        synchronized(lock) {
            if (instance != analytics) {
                analytics = instance
            }
            val builder = ImmutableList.builder<Tracker>()
            for (config in trackerConfigs) {
                Timber.i("userRate < sampleRate : $userSampleValue < ${config.samplingRate}")
                // Sampling rule: a tracker is built only when the user's sample value is strictly
                // below its rate. For example, value 30 is tracked at rate 50 but skipped at rate
                // 30 or 20.
                if (userSampleValue < config.samplingRate) {
                    val tracker = instance.newTracker(config.trackerId, clientId)
                    tracker.setAppName(appName)
                    tracker.setAppVersion(appVersion)
                    tracker.setUserAgent("android_user_agent")
                    tracker.isAnonymizeIp = true
                    builder.add(tracker)
                    if (restart) {
                        // The new-session screen view is sent only when restart is true, as from
                        // startSession; attach rebuilds the trackers without it.
                        tracker.send(ScreenViewBuilder().setNewSession().build())
                        Timber.i("[Re]Starting new session on tracker %s for %s/%s", config.trackerId, appName, appVersion)
                    } else {
                        Timber.i("Restoring tracker %s for %s/%s", config.trackerId, appName, appVersion)
                    }
                } else {
                    Timber.i("not adding this tracker:{" + config.trackerId + ", " + config.samplingRate + "}")
                }
            }
            // The built list replaces the old one in a single assignment, so trackers no longer
            // sampled in stop receiving hits.
            trackerList = builder.build()
        }
    }

    open fun trackEvent(category: String,
                        action: String,
                        label: String,
                        value: Long) {
        synchronized(lock) {
            for (tracker in trackerList) {
                // A fresh builder is made for each tracker. The value is sent as its decimal
                // string, so 0L becomes "0".
                val event = EventBuilder()
                event.setCategory(category)
                event.setAction(action)
                event.setLabel(label)
                event.setValue(value.toString())
                Timber.d("logging event($label)")
                tracker.send(event.build())
            }
        }
    }

    open fun trackView(screenName: String) {
        synchronized(lock) {
            for (tracker in trackerList) {
                Timber.d("logging screenview($screenName)")
                // The screen name is set on the tracker before sending, so the tracker also keeps
                // it as its current screen.
                tracker.screenName = screenName
                tracker.send(ScreenViewBuilder().setScreenName(screenName).build())
            }
        }
    }

    open fun trackPage(pageName: String, pageTitle: String) {
        synchronized(lock) {
            for (tracker in trackerList) {
                Timber.d("logging pagename($pageName)($pageTitle)")
                // The page is likewise set on the tracker before the page view hit is sent.
                tracker.setPage(pageName, pageTitle)
                tracker.send(PageViewBuilder().setPageName(pageName).setPageTitle(pageTitle).build())
            }
        }
    }

    /**
     * Used when the config yields no usable tracker. Because isEmpty() is always true, the
     * recorder's onEvent returns before any track call.
     */
    class EmptyTrackerGroup : TrackerGroup() {

        override fun isEmpty(): Boolean = true

        override fun setupTrackers(instance: GoogleAnalytics, appName: String, appVersion: String,
                                   userSampleValue: Int, clientId: String, restart: Boolean) {
        }

        override fun trackEvent(category: String, action: String, label: String, value: Long) {
        }

        override fun trackView(screenName: String) {
        }

    }

}

/*
 * Forwards session events to Firebase Analytics according to which FirebaseEvents interfaces each
 * event implements. attach or startSession must run first, because setup stores the Firebase
 * instance and app name and logEvent drops every event until then. Screen updates also need a live
 * activity, tracked from the lifecycle callbacks, because the screen name is set against that
 * activity. Each event yields at most one screen update and at most one logged event. That event's
 * bundle always starts with the app name, and its string parameters are capped below 100
 * characters.
 */
package com.obdaro.android.mln.session.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.obdaro.android.mln.session.ReadableSessionInfo
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.google.firebase.analytics.FirebaseAnalytics
import com.newscycle.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class FirebaseAnalyticsRecorder : BaseEventRecorder() {
    /**
     * Null until setup runs; logScreen and logEvent return without effect while it is null.
     */
    private var firebase: FirebaseAnalytics? = null
    private var appName: String? = null

    /**
     * Set by onActivityCreated and cleared only when that same activity is destroyed, so only the
     * most recently created activity is kept.
     */
    private var currentActivity: Activity? by WeakRef(null)


    override fun attach(context: Context, appName: String, appVersion: String) {
        super.attach(context, appName, appVersion)
        setup(context, appName, appVersion)
    }

    override fun startSession(
        context: Context, appName: String, appVersion: String,
        info: ReadableSessionInfo?
    ) {
        super.startSession(context, appName, appVersion, info)
        // Setup repeats on each new session, overwriting the instance, user properties and app
        // name with the latest values.
        setup(context, appName, appVersion)
    }

    private fun setup(context: Context, appName: String, appVersion: String) {
        Timber.d("Initialized firebase for $appName($appVersion)")
        val instance = FirebaseAnalytics.getInstance(context)
        instance.setUserProperty(APP_NAME, appName)
        instance.setUserProperty(APP_ID, "3683")
        // Ten minutes in milliseconds: 10 * 60 * 1000 = 600000, computed as Int then widened to
        // Long.
        instance.setSessionTimeoutDuration((10 * 60 * 1000).toLong())
        firebase = instance
        this.appName = appName
    }

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        // Compared so that destroying an older activity does not clear a newer current one.
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onEvent(event: Event) {
        super.onEvent(event)
        // A separate if rather than part of the chain below, so an event that is also another type
        // both updates the screen and logs that event.
        if (event is FirebaseEvents.Screen) {
            logScreen(event.screenName)
        }
        // Only the first matching interface in this chain is logged; an event implementing both
        // Paywall and Share is sent only as a paywall event.
        if (event is FirebaseEvents.AppOpen) {
            logEvent(FirebaseAnalytics.Event.APP_OPEN) { bundle ->
                string(
                    bundle,
                    OPEN_TO,
                    event.openToName
                )
            }
        } else if (event is FirebaseEvents.Paywall) {
            logEvent(PAYWALL) { bundle ->
                string(
                    bundle,
                    PAYWALL_STATUS,
                    event.paywallStatus
                )
            }
        } else if (event is FirebaseEvents.ChangeGroup) {
            // Joining uses the Firebase constant, while leaving uses the local leave_group name.
            val formatted = if (event.isJoining) FirebaseAnalytics.Event.JOIN_GROUP else LEAVE_GROUP
            logEvent(formatted) { bundle ->
                string(
                    bundle,
                    FirebaseAnalytics.Param.GROUP_ID,
                    event.group
                )
            }
        } else if (event is FirebaseEvents.Share) {
            logEvent(FirebaseAnalytics.Event.SHARE) { bundle ->
                string(
                    bundle,
                    FirebaseAnalytics.Param.ITEM_ID,
                    event.shareId
                )
                string(bundle, FirebaseAnalytics.Param.CONTENT_TYPE, "news")
                string(bundle, FirebaseAnalytics.Param.METHOD, "android")
            }
        } else if (event is FirebaseEvents.ViewContent) {
            logEvent(FirebaseAnalytics.Event.VIEW_ITEM) { bundle ->
                string(
                    bundle,
                    FirebaseAnalytics.Param.ITEM_ID,
                    event.contentId
                )
                string(
                    bundle,
                    FirebaseAnalytics.Param.ITEM_NAME,
                    event.contentName
                )
                string(
                    bundle,
                    FirebaseAnalytics.Param.ITEM_CATEGORY,
                    event.contentCategory
                )
                // The enum name is lowercased with the default locale, so VIDEO is sent as
                // "video".
                val contentType = event.contentType.name.toLowerCase()
                string(bundle, FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            }
        } else if (event is FirebaseEvents.SelectContent) {
            logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) { bundle ->
                string(
                    bundle,
                    FirebaseAnalytics.Param.ITEM_ID,
                    event.contentId
                )
                val contentType: String = event.contentType.name.toLowerCase()
                string(bundle, FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            }
        } else if (event is FirebaseEvents.ScrollContent) {
            logEvent(SCROLL_CONTENT) { bundle ->
                string(
                    bundle,
                    FirebaseAnalytics.Param.ITEM_ID,
                    event.contentId
                )
                val contentType: String = event.contentType.name.toLowerCase()
                string(bundle, FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
                // Put directly as a long rather than through string, so the distance is never
                // truncated.
                bundle.putLong(SCROLL_DISTANCE, event.distance)
            }
        } else {
            // An event that is only a Screen also reaches this branch after its screen name is
            // set, so this log does not mean nothing was sent.
            Timber.v("Ignoring unknown event %s", event.javaClass.simpleName)
        }
    }

    private fun logScreen(name: String) {
        val activity = currentActivity
        if (activity == null) {
            return
        }
        val firebase = firebase
        if (firebase == null) {
            return
        }
        var screenName = name
        // Long screen names keep only their tail
        if (screenName.length >= 100) {
            // A 130-character name keeps its last 100 characters (indices 30 to 129); a name of
            // exactly 100 stays whole.
            screenName = screenName.substring(screenName.length - 100)
        }
        Timber.v("Setting screen name to %s", screenName)
        firebase.setCurrentScreen(activity, screenName, null)
    }

    private fun logEvent(event: String, params: (Bundle) -> Unit) {
        // Both fields are set together in setup, so both checks pass once attach or startSession
        // has run.
        if (firebase == null) {
            return
        }
        if (appName == null) {
            return
        }
        Timber.v("Logging event $event")
        val bundle = Bundle()
        // Added before params runs, so a params block writing the same key would replace it.
        bundle.putString(APP_NAME, appName)
        params(bundle)
        // The !! relies on the check above, because a mutable property cannot be smart-cast.
        firebase!!.logEvent(event, bundle)
    }

    private fun string(bundle: Bundle, key: String, value: String) {
        // Values of 100 characters or more keep their first 99, so 150 characters become 99;
        // logScreen instead keeps the last 100.
        bundle.putString(key, if (value.length >= 100) value.subSequence(0, 99).toString() else value)
    }

    /**
     * Event and parameter names for cases with no matching FirebaseAnalytics constant.
     */
    companion object {
        private const val APP_NAME = "app_name"
        private const val APP_ID = "app_id"
        private const val PAYWALL = "paywall"
        private const val PAYWALL_STATUS = "paywall_status"
        private const val OPEN_TO = "open_to"
        private const val LEAVE_GROUP = "leave_group"
        private const val SCROLL_CONTENT = "scroll_content"
        private const val SCROLL_DISTANCE = "scroll_distance"
    }
}

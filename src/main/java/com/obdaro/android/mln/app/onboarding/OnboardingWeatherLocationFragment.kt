/*
 * Runs the weather-location onboarding step. The view is built in code, permission is requested
 * once the view exists, and the permission callback starts a location lookup whose result moves
 * the map and enables the keep button. Keeping stores the location as detected, adds the nearest
 * weather channel to the push manager's weather list and ends onboarding; skipping, or a failure
 * while resolving the channel, ends it as well. One subscription field holds whichever request is
 * running, and it is cancelled with the view.
 */
package com.obdaro.android.mln.app.onboarding

import android.Manifest
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.onboarding.utils.CircleMaskDrawable
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.newscycle.android.mln.kotlin.extensions.dp
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/** Shows the device's location on a circular map and lets the user keep it as the weather location. */
class OnboardingWeatherLocationFragment : Fragment() {
    interface MapVisual {
        val view: View
        fun setLocation(latitude: Double, longitude: Double)
    }

    /**
     * mapVisual and keepButton are set in onCreateView and cleared in onDestroyView, so callbacks
     * that arrive later reach them only through null checks.
     */
    private var mapVisual: GoogleMapVisual? = null
    private var keepButton: Button? = null
    private var location: Location? = null
    private var subscription: Subscription? = null

    // Whatever the answer, the location service is asked; without permission it fails.
    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { locate() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val visual = GoogleMapVisual(context, savedInstanceState).also { mapVisual = it }
        // dp converts to pixels: the map is a 240 dp square, and 24 dp serves both as the layout
        // padding and as the map's top and bottom margin.
        val size = context.dp(240)
        val padding = context.dp(24)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.WHITE)
            addView(TextView(context).apply {
                setText(R.string.onboarding_weather_location_title)
                textSize = 20f
                gravity = Gravity.CENTER
            })
            addView(FrameLayout(context).apply {
                addView(visual.view)
                // Added after the map in the same FrameLayout, so the mask is drawn on top of it.
                addView(View(context).apply { background = CircleMaskDrawable(Color.WHITE) })
            }, LinearLayout.LayoutParams(size, size).apply { setMargins(0, padding, 0, padding) })
            addView(Button(context).apply {
                setText(R.string.onboarding_weather_location_keep)
                // Stays disabled until locate delivers a fix; the click handler also ignores taps
                // while location is null.
                isEnabled = false
                setOnClickListener { location?.let { keep(it) } }
                keepButton = this
            })
            addView(Button(context).apply {
                setText(R.string.onboarding_weather_location_skip)
                setOnClickListener { done() }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs every time the view is created, so a recreated view asks for permission and locates
        // again.
        permissions.launch(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    private fun locate() {
        // Waits up to 10 seconds for a fix and delivers the result on the main thread, because the
        // handler touches views.
        subscription = ObservableLocationService(requireContext())
                .getLocation(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ found ->
                    location = found
                    mapVisual?.setLocation(found.latitude, found.longitude)
                    keepButton?.isEnabled = true
                }) { e -> Timber.w(e, "Unable to get the device location") }
    }

    /** Tracks the weather channel nearest to [location], then leaves the onboarding. */
    private fun keep(location: Location) {
        val context = requireContext()
        // Disabled so that a second tap cannot start another channel search while this one runs.
        keepButton?.isEnabled = false
        MobileLocalNews.getInstance(context).setDetectedLocation(location)
        val pushManager = MobileLocalNews.getPushModule().pushManager
        // first keeps only the first channel. The channel gets push only when both it and the push
        // manager have push enabled, and either outcome leaves onboarding.
        subscription = MobileLocalNews.getWeatherModule().searchByGeo(location, context)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ channel ->
                    pushManager.weatherManager.addChannel(channel, channel.isPushEnabled && pushManager.isPushEnabled)
                    done()
                }) { e ->
                    Timber.w(e, "Failed to resolve a weather channel for the location")
                    done()
                }
    }

    private fun done() = (activity as OnboardingActivity).finishOnboarding()

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending location or channel result from touching views or finishing the activity
        // after the view is gone.
        subscription?.unsubscribe()
        mapVisual?.onDestroy()
        mapVisual = null
        keepButton = null
    }
}

/*
 * The host activity must implement OnChannelFoundListener, because every use of listener casts the
 * activity to it. On first creation the fragment asks the host for a location, and the host
 * answers through search. Only one search runs at a time, held in searchSub. Each channel found
 * goes to onChannelFound. A search ends with onChannelSearchComplete when it completes, when it
 * fails, or when there is no location, but not when a newer search or onDestroy cancels it.
 */
package com.obdaro.android.mln.weather.search

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Finds the weather channel nearest to the user: on opening it asks its host activity for the
 * location, and [search] reports the channel found to the host.
 */
class WeatherSearchFragment : Fragment() {
    interface OnChannelFoundListener {
        fun onChannelFound(channel: WeatherContentChannel)

        fun onChannelSearchComplete()

        fun onGetUserLocation()
    }

    private var searchSub: Subscription? = null

    /**
     * This is read on each access, so calling it while detached, when activity is null, fails the
     * cast.
     */
    private val listener get() = activity as OnChannelFoundListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                setText(R.string.push_searching_weather)
                gravity = Gravity.CENTER
                setBackgroundColor(Color.WHITE)
                // A clickable view consumes touches, so the white cover stops taps from reaching
                // the views beneath it.
                isClickable = true
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A saved state means the fragment is being recreated, so the location is requested only
        // once.
        if (savedInstanceState == null) listener.onGetUserLocation()
    }

    /** Searches near [location]; without one the search completes with nothing found. */
    fun search(location: Location?) {
        // The host is read once here, so the callbacks below do not depend on the fragment still
        // being attached when they run.
        val listener = listener
        // Cancelling any earlier search means only the newest one reports to the host.
        searchSub?.unsubscribe()
        if (location == null) return listener.onChannelSearchComplete()
        // The results are observed on the main thread, so the host's callbacks can touch views.
        searchSub = MobileLocalNews.getWeatherModule().searchByGeo(location, requireContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onChannelFound(it) }, {
                    // A failure is logged, then reported the same way as a search that found
                    // nothing.
                    Timber.w(it, "Weather channel search failed")
                    listener.onChannelSearchComplete()
                }) { listener.onChannelSearchComplete() }
    }

    /**
     * Unsubscribing here stops any callbacks from reaching the host after the fragment is gone.
     */
    override fun onDestroy() {
        searchSub?.unsubscribe()
        super.onDestroy()
    }
}

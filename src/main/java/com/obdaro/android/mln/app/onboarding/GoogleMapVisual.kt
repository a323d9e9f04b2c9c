/*
 * Wraps a lite-mode circular map for the onboarding location screen. Camera, marker and zoom are
 * properties routed through a PropertyGate to a GoogleMapController, and the gate is opened only
 * after the map arrives asynchronously. Callers set a location at any time and host the returned
 * view, and they must call onDestroy when done.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Context
import android.os.Bundle
import android.view.View
import com.obdaro.android.mln.app.onboarding.utils.GoogleMapController
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.newscycle.android.mln.kotlin.extensions.PropertyGate

/**
 * Visual representation of map for onboarding. Controls visible aspects of map
 * and provide controlling interface to [OnboardingWeatherLocationFragment].
 */
class GoogleMapVisual(context: Context, savedInstanceState: Bundle?) : OnboardingWeatherLocationFragment.MapVisual, OnMapReadyCallback {
    /**
     * Lite mode with the toolbar off, and clicks and focus disabled in init, keep the map
     * display-only.
     */
    private val mapView = run {
        val options = GoogleMapOptions().liteMode(true).mapToolbarEnabled(false)
        CircleMapView(context, options)
    }

    private val mapGate = PropertyGate()
    private val controller = GoogleMapController()

    /**
     * Each property starts with the initial value given here and is tied to a setter on the
     * controller through the gate.
     */
    private var camera by mapGate.wrap(LatLng(0.0, 0.0), controller::camera)
    private var marker by mapGate.wrap(null as LatLng?, controller::markerPosition)
    private var zoom by mapGate.wrap(0f, controller::zoom)

    init {
        // The view must get onCreate before the asynchronous map request is made.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
        // Set before the map is ready, so it goes through the gate like the location values.
        zoom = 13f
        mapView.isClickable = false
        mapView.isFocusable = false
    }

    fun onDestroy() {
        mapView.onDestroy()
    }

    override fun onMapReady(map: GoogleMap) {
        map.uiSettings.setMapToolbarEnabled(false)
        // The controller gets the map before the gate opens, so the controller already holds the
        // map when the gate opens.
        controller.map = map
        mapGate.open()
    }

    override val view: View
        get() = mapView

    /**
     * One coordinate moves both the camera and the marker, keeping the marker centred.
     */
    override fun setLocation(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        camera = latLng
        marker = latLng
    }
}

/*
 * Wraps a GoogleMap so that the camera target, the zoom and a single marker can be read and
 * written as properties. map must be assigned before any of them is used.
 */
package com.obdaro.android.mln.app.onboarding.utils

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMapController {
    lateinit var map: GoogleMap

    var camera: LatLng
        get() = map.cameraPosition.target
        set(location) {
            map.moveCamera(CameraUpdateFactory.newLatLng(location))
        }

    private var marker: Marker? = null

    var markerPosition: LatLng?
        get() = marker?.position
        set(position) {
            marker?.remove()
            // The old marker is removed first, so at most one exists, and null clears it.
            marker = if (position != null) map.addMarker(MarkerOptions().position(position)) else null
        }

    var zoom: Float
        get() = map.cameraPosition.zoom
        set(zoom) {
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
        }
}

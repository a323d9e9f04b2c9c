/*
 * Each setting is a LiveData that other classes can only read. The setters write through post,
 * which casts back to the MutableLiveData each field was built as, so observers see every change.
 * Writes go through setValue, so callers must be on the main thread.
 */
package com.obdaro.android.mln.weather.radar.twc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.wsi.mapsdk.map.WSIMapGeoOverlay
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapType

/** The radar map's settings, shared by the activity's settings and layer sheets. */
class TwcRadarSettingsViewModel : ViewModel() {
    val mapType: LiveData<WSIMapType> = MutableLiveData(WSIMapType.STANDARD)
    val opacity: LiveData<Float> = MutableLiveData(0.7f)
    /**
     * The LinkedHashSet keeps the enum's declaration order, so a sheet lists the layers in that
     * order.
     */
    val availableLayers: LiveData<Set<String>> = MutableLiveData(WSIMapRasterLayer.values().mapTo(LinkedHashSet()) { it.name })
    val layer: LiveData<WSIMapRasterLayer> = MutableLiveData(WSIMapRasterLayer.Radar)
    val availableOverlays: LiveData<Set<String>> = MutableLiveData(WSIMapGeoOverlay.values().mapTo(LinkedHashSet()) { it.name })
    val overlays: LiveData<Set<String>> = MutableLiveData(emptySet())

    fun setMapType(type: WSIMapType) = mapType.post(type)

    fun setOpacity(opacity: Float) = this.opacity.post(opacity)

    /**
     * A name that is not a WSIMapRasterLayer constant makes valueOf throw
     * IllegalArgumentException.
     */
    fun setLayer(name: String) = layer.post(WSIMapRasterLayer.valueOf(name))

    fun setOverlays(names: Set<String>) = overlays.post(names)

    private fun <T> LiveData<T>.post(value: T) {
        (this as MutableLiveData<T>).value = value
    }
}

/*
 * Robolectric tests of the radar settings bottom sheets, driven through their preference list and
 * checked against TwcRadarSettingsViewModel. show() builds a sheet, idles the main looper and
 * keeps the preference fragment's RecyclerView in list, so it must run before rows(), checked() or
 * tap(). vm is scoped to the host activity, and the assertions show taps on the sheet reaching
 * that same instance.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.views.BottomDialogFragment
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TwcRadarSettingsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val vm get() = ViewModelProvider(activity)[TwcRadarSettingsViewModel::class.java]
    private lateinit var list: RecyclerView

    /**
     * Runs posted main-looper work so fragment transactions and LiveData updates land before the
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(builder: BottomDialogFragment.Builder) {
        builder.build().show(activity.supportFragmentManager, null)
        idle()
        // The sheet is the only fragment, and its single child is the preference content.
        val content = activity.supportFragmentManager.fragments.single().childFragmentManager.fragments.single()
        list = (content as PreferenceFragmentCompat).listView
    }

    private inline fun <reified T : View> View.find() = allViews.filterIsInstance<T>().firstOrNull()

    /**
     * Rows without text are dropped; keyed by first text, so a later row with the same title
     * replaces an earlier one.
     */
    private fun rows() = list.children.filter { texts(it).isNotEmpty() }.associateBy { texts(it).first() }

    /**
     * Titles of rows whose first CompoundButton is checked.
     */
    private fun checked() = rows().filterValues { it.find<CompoundButton>()?.isChecked == true }.keys

    /**
     * getValue throws if no row carries the title.
     */
    private fun tap(vararg titles: String) = titles.forEach { rows().getValue(it).performClick(); idle() }

    @Test
    fun settingsSheetSetsMapStyleAndOpacity() {
        show(TwcRadarSettingsFragment.forSettings())
        assertEquals(listOf("Map style", "Standard", "Dark", "Satellite", "Hybrid", "Layer opacity", "70%"), texts(list))
        assertEquals(setOf("Standard"), checked())
        tap("Dark")
        assertEquals(setOf("Dark"), checked())
        assertEquals(WSIMapType.DARK, vm.mapType.value)
        // One DPAD_RIGHT press moves opacity from 70% to 0.75, a step of five percent.
        list.find<SeekBar>()!!.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(0.75f, vm.opacity.value)
    }

    @Test
    fun layersSheetFollowsTheAvailableSets() {
        show(TwcRadarSettingsFragment.forLayers())
        assertEquals(listOf("Layer", "Radar", "Radar and satellite", "Temperature", "Clouds",
            "Overlays", "Storm tracks", "Lightning", "Weather alerts"), texts(list))
        // The layer is a single choice defaulting to Radar; overlays are a set, empty at first.
        assertEquals(setOf("Radar"), checked())
        tap("Clouds", "Lightning")
        assertEquals(WSIMapRasterLayer.Clouds, vm.layer.value)
        assertEquals(setOf("Lightning"), vm.overlays.value)

        (vm.availableLayers as MutableLiveData).value = setOf("Radar", "Clouds")
        (vm.availableOverlays as MutableLiveData).value = setOf("Lightning", "StormTracks")
        idle()
        // Only available entries remain, in the order the available set gives, and the earlier
        // picks stay checked.
        assertEquals(listOf("Layer", "Radar", "Clouds", "Overlays", "Lightning", "Storm tracks"), texts(list))
        assertEquals(setOf("Clouds", "Lightning"), checked())

        (vm.availableOverlays as MutableLiveData).value = setOf("Hail")
        idle()
        // "Hail" matches no overlay row, so the Overlays heading disappears too.
        assertEquals(listOf("Layer", "Radar", "Clouds"), texts(list))
    }
}

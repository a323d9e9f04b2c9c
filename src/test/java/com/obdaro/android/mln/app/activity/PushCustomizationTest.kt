/*
 * Drives the push alert customization screen through a normal app launch against the StubServer.
 * One test turns alerts on, which opens the system notification settings, then adds the device
 * location on the second tab. It expects the nearby channel to be shown and registered with the
 * server. The other test empties the topics in a copy of the app settings, checks that only the
 * weather controls remain, and checks the toast shown when location permission is denied.
 */
package com.obdaro.android.mln.app.activity

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.widget.Button
import com.google.android.material.tabs.TabLayout
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.app
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.subscription.registrations
import com.obdaro.android.mln.app.ui.stream.subscription.views
import com.obdaro.android.mln.content.data.PushType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushCustomizationTest {
    // As the settings screen's customize-alerts row opens it, once the app has loaded.
    private fun open(): PushCustomizationActivity {
        // The followed activity is not used; next() returns only after loading has started another
        // activity, so the app has finished loading first.
        AppHarness.next<android.app.Activity>(AppHarness.launch())
        return AppHarness.start(PushCustomizationActivity.getLaunchIntent(app, PushType.NEWS))
    }

    /**
     * Waits until the text is among the shown texts, then clicks the first Button with exactly
     * that text among all views. first throws NoSuchElementException if none matches, for example
     * after a timed-out wait. The last idle gives the click's work up to one second.
     */
    private fun PushCustomizationActivity.press(text: String) {
        idleUntil { text in texts(window.decorView) }
        views(window.decorView).first { it is Button && it.text == text }.performClick()
        idleUntil(1_000)
    }

    @Test
    fun enablesPushAndTracksTheWeatherChannelNearTheDevice() {
        AppHarness.useServer()
        // The server is shared across tests in a run, so only device keys missing from this
        // snapshot count as this test's registrations.
        val before = registrations().keys
        val activity = open()
        assertTrue(texts(activity.window.decorView).containsAll(listOf("News Alerts", "Weather Alerts", "BREAKING NEWS")))
        activity.press("Turn on push alerts")
        // Turning push on leaves the app for the system's notification settings of this app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Permission and a last known GPS fix near 41.4, -81.6 are set before the button is
        // pressed, so the screen finds a permitted, known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.4; longitude = -81.6 })
        // Selects the second tab; press() then waits until the button's text is among the shown
        // texts.
        activity.findViewById<TabLayout>(R.id.navigation_tabs).getTabAt(1)!!.select()
        activity.press("Add my current location")
        // The channel for the fix is named in capitals.
        assertTrue(idleUntil { "CLEVELAND" in texts(activity.window.decorView) })
        // registrations() re-serializes each entry in Gson's compact form, so these substrings
        // contain no spaces. The new device must be enabled and track only wx-cleveland.
        assertTrue(idleUntil { registrations().any { it.key !in before && "\"enabled\":true" in it.value && "\"channels\":[\"wx-cleveland\"]" in it.value } })
    }

    @Test
    fun weatherOnlyShowsOneTabAndDeniedLocationSaysSo() {
        // useServer also marks onboarding as shown, which withData does not do; withData then
        // points the app at its own server.
        AppHarness.useServer()
        // The regex empties the topics array in a copy of the settings. The lazy .*? stops at the
        // first ], and . does not match newlines, so the array must sit on one line for the edit
        // to apply.
        AppHarness.withData({ File(it, "apps/3683/settings.json").apply { writeText(readText().replace(Regex("\"topics\": \\[.*?]"), "\"topics\": []")) } }) {
            val activity = open()
            // With no topics, these three texts are all that is shown, in layout order: there are
            // no tabs and no topic sections.
            assertEquals(listOf("Customize Alerts", "Turn on push alerts", "Add my current location"), texts(activity.window.decorView))
            activity.press("Add my current location")
            // Robolectric records the permission request but never answers it, so the reply is
            // sent by hand, with every requested permission denied.
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            assertEquals(app.getString(R.string.need_location_perms), ShadowToast.getTextOfLatestToast())
        }
    }
}

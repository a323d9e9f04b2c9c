/*
 * Runs a first launch with onboarding not yet shown and location permission granted with a fix
 * near 42.1, -80.1, then keeps that location. It checks that the map and its circular mask are
 * siblings and that the keep button becomes enabled. After the keep, the home screen must open,
 * onboarding must finish, the detected location must be stored and the wx-erie channel tracked. A
 * second launch then goes straight to HomeActivity.
 */
package com.obdaro.android.mln.app.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import androidx.core.view.allViews
import com.obdaro.android.mln.AppHarness.app
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.launch
import com.obdaro.android.mln.AppHarness.next
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.AppHarness.useServer
import com.obdaro.android.mln.app.onboarding.utils.CircleMaskDrawable
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun firstLaunchKeepsTheDeviceLocationThenGoesHome() {
        // With onboarded = false the launcher routes to onboarding instead of home.
        useServer(onboarded = false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // This same Location object is expected back later from getDetectedLocation.
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 42.1; longitude = -80.1; time = 1 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, device)

        val onboarding = next<OnboardingActivity>(launch())
        val root = onboarding.window.decorView
        // single() fails if the screen holds no CircleMapView, or more than one.
        val map = root.allViews.filterIsInstance<CircleMapView>().single()
        // The view painted with CircleMaskDrawable must share the map's parent.
        assertEquals(map.parent, root.allViews.single { it.background is CircleMaskDrawable }.parent)
        val keep = root.allViews.filterIsInstance<Button>().first { it.text == "Keep this location" }
        // The button may not be enabled at once; the wait lasts up to ten seconds.
        assertTrue(idleUntil { keep.isEnabled })
        assertTrue(texts(root).containsAll(listOf("Your weather location", "Not now")))

        keep.performClick()
        next<HomeActivity>(onboarding)
        assertTrue(onboarding.isFinishing)
        assertEquals(device, MobileLocalNews.getDetectedLocation())
        assertEquals("wx-erie", MobileLocalNews.getPushModule().pushManager.weatherManager.trackedChannel?.id)
        // Onboarding is now recorded as shown, so a fresh launch opens HomeActivity directly.
        assertTrue(next<Activity>(launch()) is HomeActivity)
    }
}

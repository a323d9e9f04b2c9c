/*
 * Robolectric test of the Compose settings screen, read through its semantics tree: choices open
 * dialogs, persist across a restart of SettingsActivity and steer ExoUtils' auto-play by
 * connection type, and repeated taps on the version row unlock debug entries. The view-created
 * callback records every Compose root in roots; nodes() walks those still attached, and texts()
 * and tap() work from their node texts. The callback must be set before any screen is built and is
 * cleared after each test.
 */
package com.obdaro.android.mln.features.settings

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obdaro.android.mln.AppHarness.app
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.launch
import com.obdaro.android.mln.AppHarness.next
import com.obdaro.android.mln.AppHarness.start
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.AppHarness.useServer
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.obdaro.android.mln.features.settings.views.SettingsActivity
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class SettingsTest {
    private val roots = mutableListOf<ViewRootForTest>()

    /** The Compose semantics nodes of the shown screens and dialogs (what accessibility reads). */
    private fun nodes(): List<SemanticsNode> {
        // Depth-first with each parent before its children, so texts() keeps screen order.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return roots.filter { it.view.isAttachedToWindow }.flatMap { it.semanticsOwner.rootSemanticsNode.all() }
    }

    /**
     * A node's texts joined by "|", so a row reads "Auto-play videos|Enabled"; a node without text
     * gives "".
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString("|").orEmpty()

    private fun texts() = nodes().map { it.text() }.filter { it.isNotEmpty() }

    /**
     * Clicks the first node whose text starts with each label, so "Auto-play videos" also matches
     * "Auto-play videos|Enabled"; throws if nothing matches.
     */
    private fun tap(vararg labels: String) = labels.forEach { label ->
        nodes().first { it.text().startsWith(label) }.config[SemanticsActions.OnClick].action!!()
        idleUntil(200)
    }

    /**
     * Makes a connected network of the given type the active one, which getAutoPlay consults.
     */
    private fun wifi(type: Int) = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED))

    @After
    fun forgetRoots() {
        // Clearing the static callback keeps later tests from adding to this instance's list.
        ViewRootForTest.onViewCreatedCallback = null
    }

    @Test
    fun choicesShowStayAndApplyAndVersionTapsEnterDebugMode() {
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        useServer()
        val home = next<HomeActivity>(launch())
        // Tracking Erie gives the home tile a forecast to show at the end in the chosen units.
        MobileLocalNews.getPushModule().pushManager.weatherManager
            .addChannel(WeatherContentChannel("wx-erie", "Erie", false, 42.1, -80.1), false)
        shadowOf(home).clickMenuItem(R.id.home_settings)
        next<SettingsActivity>(home)
        idleUntil(200)
        val titles = listOf("Push notifications", "Customize alerts", "Auto-play videos", "Weather units", "Help", "App version")
        // Row titles in order, with their values cut off after the "|".
        assertEquals(titles, texts().map { it.substringBefore("|") })
        assertTrue(texts().containsAll(listOf("Auto-play videos|Enabled", "Weather units|Fahrenheit")))
        assertTrue(ExoUtils.getAutoPlay(app))

        tap("Auto-play videos")
        assertTrue(texts().containsAll(listOf("Enabled", "Wi-Fi only", "Disabled", "Done")))
        tap("Wi-Fi only", "Done", "Weather units", "Celsius", "Done")
        val chosen = listOf("Auto-play videos|Wi-Fi only", "Weather units|Celsius")
        assertTrue(texts().containsAll(chosen))

        // Drops the first screen's roots, so the checks below read only the restarted screen.
        roots.clear()
        start<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        idleUntil(200)
        assertTrue(texts().containsAll(chosen))
        wifi(ConnectivityManager.TYPE_MOBILE)
        // With Wi-Fi only chosen, a mobile network turns auto-play off and Wi-Fi turns it back on.
        assertFalse(ExoUtils.getAutoPlay(app))
        wifi(ConnectivityManager.TYPE_WIFI)
        assertTrue(ExoUtils.getAutoPlay(app))

        // Four taps show no countdown, the fifth shows "2 taps away", and the seventh unlocks the
        // debug entries.
        tap("App version", "App version", "App version", "App version")
        assertFalse(texts().any { "taps away" in it })
        tap("App version")
        assertTrue("You are 2 taps away from debug mode" in texts())
        assertFalse(texts().any { it.startsWith("Debug menu") })
        tap("App version", "App version")
        assertTrue(texts().containsAll(listOf("Debug menu|Change the server address", "Send feedback|Email us your comments")))

        val tile = start<HomeActivity>(Intent(app, HomeActivity::class.java))
        // The Celsius choice carries over to the weather tile on the home screen.
        assertTrue(idleUntil { "16°C" in texts(tile.window.decorView) })
    }
}

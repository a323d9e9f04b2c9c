/*
 * Checks the home screen's native box ad against the StubServer sample data. The ad view must list
 * its texts in layout order, and its call-to-action must open the target link as a VIEW intent.
 * When the box ad file is removed from a copy of the data, the ad view must be absent.
 */
package com.obdaro.android.mln.ads

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The h2000dp qualifier gives a 2000dp-tall screen, so more of the home screen is laid out and
 * shown at once; texts() skips views that are not shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AdsTest {
    /**
     * Waits for "Your alerts" so the home content has loaded before views are read; the result of
     * the wait is not checked.
     */
    private fun home() = AppHarness.next<Activity>(AppHarness.launch()).also { h ->
        idleUntil { texts(h.window.decorView).contains("Your alerts") }
    }

    @Test
    fun boxAdShowsItsTextsAndOpensItsTargetAndNoFillShowsNothing() {
        AppHarness.useServer()
        val home = home()
        assertEquals(listOf("Sponsored", "Riverside Hardware: spring garden sale", "Seeds, soil and tools at 20% off through Sunday.", "Shop now"),
                texts(home.findViewById(R.id.unifiedNativeAdView)))
        home.findViewById<View>(R.id.ctaButton).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://www.example.com/riverside-hardware/spring-sale"), opened.action to opened.data)

        // The second home() does not call useServer, so the app keeps the URL withData set for its
        // fresh server on the edited copy.
        AppHarness.withData({ File(it, "ads/front_page/box.json").delete() }) {
            assertNull(home().findViewById(R.id.unifiedNativeAdView))
        }
    }
}

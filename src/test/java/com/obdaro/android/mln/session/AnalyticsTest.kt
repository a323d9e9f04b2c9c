/*
 * Robolectric test that opening a category from home sends analytics hits to the collector only
 * from the tracker whose sampling rate takes in this install. views() flattens the view tree and
 * tap() clicks the nearest clickable ancestor of a visible label, which is how the Sports entry is
 * opened. The test rewrites the served trackers around this install's sampling value before
 * launching.
 */
package com.obdaro.android.mln.session

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.application.Persistence
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Preorder: each view, then its children's subtrees; a plain view yields only itself.
 */
private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** Taps the first clickable view holding [text], as a user would. */
private fun tap(a: Activity, text: String) {
    idleUntil { views(a.window.decorView).any { it is TextView && it.isShown && it.text == text } }
    // A label is often not clickable itself, so its parents are walked to the first with a
    // listener; firstNotNullOf throws if none has one.
    views(a.window.decorView).filter { it is TextView && it.isShown && it.text == text }
            .firstNotNullOf { l -> generateSequence(l) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }.performClick()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AnalyticsTest {
    @Test
    fun articleSetOpenReachesTheCollectorOnlyFromTrackersSamplingThisInstall() = AppHarness.run {
        // Own server: its own collector, and trackers whose rates sit on each side of this install's value.
        useServer()
        // UA-out gets a rate equal to this value and UA-in one above it; the expected hits show
        // only UA-in sampling.
        val v = Persistence.getUserSamplingValue(prefs)
        withData({ File(it, "apps/3683/settings.json").run { writeText(readText().replace(Regex("\\{\"trackers\".*]}"),
                "{\"trackers\": [{\"trackerId\": \"UA-out\", \"samplingRate\": $v}, {\"trackerId\": \"UA-in\", \"samplingRate\": ${v + 1}}]}")) } }) { server ->
            val home = next<Activity>(launch())
            tap(home, "Sports")
            next<Activity>(home)
            idleUntil { server.collector.hits.any { it["ea"] == "Article Set Open" } }
            // Only these parameters are compared, so other hit fields cannot affect the result.
            val keys = setOf("t", "sc", "cd", "dp", "dt", "ec", "ea", "el", "ev")
            // Only the "UA-in " prefix is removed, so a hit from any other tracker, or without a
            // tid, breaks the equality.
            assertEquals(listOf(
                    "{sc=start, t=screenview}",
                    "{cd=Sports/Sports News, t=screenview}",
                    "{cd=Sports/Sports News, dp=/Sports/Sports News, dt=Sports News, t=pageview}",
                    "{cd=Sports/Sports News, dp=/Sports/Sports News, dt=Sports News, ea=Article Set Open, ec=Navigation, el=Sports/Sports News, ev=0, t=event}"),
                    server.collector.hits.map { "${it["tid"]} ${it.filterKeys { k -> k in keys }.toSortedMap()}" }
                            .map { it.removePrefix("UA-in ") })
        }
    }
}

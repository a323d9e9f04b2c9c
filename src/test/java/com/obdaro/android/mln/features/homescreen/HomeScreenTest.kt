/*
 * Robolectric tests that render the home screen in each layout style from a private copy of the
 * sample data and compare the main list's items, summarized by items() as a short string. open()
 * writes the style into settings.json, empties the live tile, loads the app and starts
 * HomeActivity with the intent loading produced. home() then restores the live tile, tracks two
 * weather channels, resumes, dismisses the alert and opens the last item. The companion's server
 * and data copy are shared by all tests, so each test rewrites every file it depends on.
 */
package com.obdaro.android.mln.features.homescreen

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.newscycle.android.mln.kotlin.extensions.allViews
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.categoryviewer.CategoryViewerActivity
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.obdaro.android.mln.utils.extensions.insertOrAppend
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files

/** Each style on a copy of the sample data (own server), tall enough to lay out every item. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class HomeScreenTest {
    companion object {
        /**
         * Copied once per class so writes never reach stubs/data, which sample() still reads as
         * the untouched source.
         */
        private val data = Files.createTempDirectory("home").toFile().also { File("stubs/data").copyRecursively(it) }
        private val server = StubServer.start(data.path)

        @AfterClass @JvmStatic
        fun stop() = server.stop().also { data.deleteRecursively() }
    }

    private fun sample(name: String) = File("stubs/data/apps/3683/$name").readText()
    private fun write(name: String, text: String) = File(data, "apps/3683/$name").writeText(text)
    /**
     * Whichever of the three style-specific list ids this activity has; null if none.
     */
    private fun list(a: Activity) = listOf(R.id.featured_list_recycler_view, R.id.fragment_tiles_recycler_view,
            R.id.fragment_power_strip_recycler_view).firstNotNullOfOrNull { a.findViewById<RecyclerView>(it) }

    /** Each item: holder kind, first text; tiles: screen width / tile width; news lists: article count. */
    private fun items(a: Activity) = list(a)?.let { rv ->
        rv.allViews().joinToString(" ") { v ->
            val kind = rv.getChildViewHolder(v).javaClass.simpleName.take(2)
            val t = texts(v)
            // Worked example: a tile half the 360dp screen wide gives "Ca:Sports2"; a list whose
            // texts are its title and four articles gives "Ne:Local News4"; an item without text
            // gives just "Ho".
            kind + t.take(1).joinToString("") { ":$it" } + when (kind) { "Ca" -> rv.width / v.width; "Ne" -> t.size - 1; else -> "" }
        }
    }

    private fun shows(a: Activity, expected: String) {
        // The wait's result is ignored; the assertion below reports the final summary on mismatch.
        idleUntil { items(a) == expected }
        assertEquals(expected, items(a))
    }

    private val weather get() = MobileLocalNews.getPushModule().pushManager.weatherManager
    private val pittsburgh = WeatherContentChannel("wx-pittsburgh", "Pittsburgh", true, 40.44, -80.0)

    /** Loads the app with [settings] in [style], tracking Pittsburgh's weather when [track], and shows the home screen. */
    private fun open(style: String, track: Boolean, settings: String = sample("settings.json")): ActivityController<HomeActivity> {
        // Every quoted "featured" in the settings becomes the style under test.
        write("settings.json", settings.replace("\"featured\"", "\"$style\""))
        // An empty live tile keeps the Live item out of the first render.
        write("live_tile.json", "[]")
        Persistence.setServerUrl(AppHarness.prefs, server.baseUrl)
        // Marking onboarding as shown sends loading to home.
        Persistence.setHasShownOnboarding(AppHarness.prefs, true)
        val loading = AppHarness.launch()
        idleUntil { shadowOf(loading).peekNextStartedActivity() != null }
        // Tracked before HomeActivity is built, so the first render already holds the weather
        // item.
        if (track) weather.addChannel(pittsburgh, false)
        // The intent loading started is set up in a controller, so the home screen gets the extras
        // that loading passed.
        return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(loading).nextStartedActivity).setup()
    }

    private fun home(style: String, content: String) {
        val controller = open(style, true)
        val a = controller.get()
        shows(a, "Al:Breaking news $content")
        write("live_tile.json", sample("live_tile.json"))
        // Erie is tracked first from now on: the subscriptions row, last item the channel, follows.
        weather.addChannel(WeatherContentChannel("wx-erie", "Erie", true, 42.1, -80.1), false)
        weather.addChannel(pittsburgh, false)
        // Pausing and resuming makes the screen rebuild with the live tile and the new channel
        // order.
        controller.pause().resume()
        shows(a, "Al:Breaking news Al:Live $content")
        // Scrolling to position 3 brings Erie into the scrollable cell list, where its name
        // renders uppercase.
        assertTrue(idleUntil { a.findViewById<RecyclerView>(R.id.scrollable_cell_list).run { scrollToPosition(3); "ERIE" in texts(this) } })
        // The first item is the breaking-news alert; its dismiss button removes it.
        list(a)!!.getChildAt(0).findViewById<View>(R.id.alert_dismiss).performClick()
        shows(a, "Al:Live $content")
        list(a)!!.allViews().last().performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(CategoryViewerActivity::class.java.name, opened.component!!.className)
        // The intent carries exactly one extra, the push-alerts nav URI.
        assertEquals("mln://nav/alerts/push-alerts", opened.extras!!.run { get(keySet().single()) }.toString())
    }

    @Test
    fun featured() = home("featured", "Ne:Local News4 Ho Na:Sponsored Ho We:Pittsburgh Ho Sc:Your alerts Ho Ne:Sports3 Ho " +
            "Ca:Sports2 Ca:Weather2 Ca:Community2 Ca:Alerts2")

    @Test
    fun highlighter() = home("highlighter", "Ca:Local News1 Ca:Sports2 Ca:Weather2 Ho Na:Sponsored Ho We:Pittsburgh Ho " +
            "Ca:Community2 Sc:Your alerts Ho Ca:Alerts2")

    @Test
    fun powerStrip() = home("powerstrip", "Ca:Local News1 Ca:Sports1 Ho We:Pittsburgh Ho Ca:Weather1 Ho Sc:Your alerts Ho " +
            "Ca:Community1 Ca:Alerts1")

    @Test
    fun tiles() = home("tiles", "Ca:Local News2 Ca:Sports2 Ca:Weather2 Ca:Community2 Ho Na:Sponsored Ho We:Pittsburgh Ho Ho " +
            "Sc:Your alerts Ho Ca:Alerts1")

    @Test
    fun featuredPutsAFreshSubscriptionsRowBelowTheTopStory() {
        // An empty topics array leaves nothing subscribed, so the first render has no
        // subscriptions row.
        val controller = open("featured", false, sample("settings.json").replace(Regex("\"topics\": \\[.*?]"), "\"topics\": []"))
        shows(controller.get(), "Al:Breaking news Ne:Local News4 Ho Na:Sponsored Ho Ne:Sports3 Ho Ca:Sports2 Ca:Weather2 Ca:Community2 Ca:Alerts2")
        weather.addChannel(pittsburgh, false)
        controller.pause().resume()
        // The row added by tracking a channel must land below the top news list.
        assertTrue(idleUntil { items(controller.get())!!.run { indexOf("Sc:") > indexOf("Ne:Local News") } })
    }

    @Test
    fun insertOrAppendInsertsOrAppendsPastTheEnd() {
        // Trace: [a,b]; c at 1 gives [a,c,b]; d at 9, past the end, is appended; e at 0 goes
        // first; f at 7 is appended, giving [e,a,c,b,d,f].
        val list = mutableListOf("a", "b")
        list.insertOrAppend("c", 1)
        insertOrAppend(list, "d", 9)
        insertOrAppend(list, "e", 0)
        list.insertOrAppend("f", 7)
        assertEquals(listOf("e", "a", "c", "b", "d", "f"), list)
    }
}

package com.obdaro.android.mln.app.ui.stream.subscription

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.JsonParser
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.CollectorHandler
import stubs.server.StubServer
import java.net.URL

/** The stand-in collector's hits; its handler is swapped for one the tests can read. */
val collector: CollectorHandler by lazy {
    val http = StubServer::class.java.getDeclaredField("server").apply { isAccessible = true }.get(AppHarness.server) as HttpServer
    CollectorHandler().also { http.removeContext("/collect"); http.createContext("/collect", it) }
}

fun hit(action: String, label: String) = idleUntil { collector.hits.any { it["ea"] == action && it["el"] == label } }

fun <T : Activity> opened(from: Activity, type: Class<T>): ActivityController<T> {
    idleUntil { shadowOf(from).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup()
}

fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SubscriptionTest {
    private fun switch(a: Activity): SwitchCompat {
        idleUntil { views(a.window.decorView).any { it.id == R.id.deally_bop } }
        return views(a.window.decorView).first { it.id == R.id.deally_bop } as SwitchCompat
    }

    private fun registrations() = JsonParser.parseString(URL("${AppHarness.server.baseUrl}/push/register").readText())
        .asJsonObject.entrySet().associate { it.key to it.value.asJsonObject["topics"].toString() }

    @Test
    fun switchSubscribesAndUnsubscribesAndKeepsState() {
        AppHarness.useServer()
        collector
        val home = opened(AppHarness.launch(), HomeActivity::class.java)
        val before = registrations().keys
        switch(home.get()).performClick()
        assertTrue(switch(home.get()).isChecked)
        assertTrue(hit("Push Subscription", "breaking-news : true"))
        assertTrue(idleUntil { registrations().any { it.key !in before && it.value == "[\"breaking-news\"]" } })
        val device = registrations().keys.first { it !in before }

        home.recreate()
        switch(home.get()).apply { assertTrue(isChecked) }.performClick()
        assertTrue(hit("Push Subscription", "breaking-news : false"))
        assertTrue(idleUntil { registrations()[device] == "[]" })
        home.recreate()
        assertEquals(false, switch(home.get()).isChecked)
    }
}

/*
 * Holds helpers used by the other UI tests and checks the home screen's topic switch. hit() and
 * registrations() read the StubServer's analytics collector and its push registrations. home()
 * points the app at that server, marks the hits seen so far, then launches and builds the
 * HomeActivity that opens. The test turns the breaking-news switch on and then off, checking the
 * analytics hit, the server registration and the switch state after each recreate. It also checks
 * that the row's presenter stops observing push updates.
 */
package com.obdaro.android.mln.app.ui.stream.subscription

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.JsonParser
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.obdaro.mlndata.channels.PushManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import rx.subjects.Subject
import java.net.URL

/**
 * Index into the shared collector's hit list; as a file-level value it persists across tests in
 * one run.
 */
private var seen = 0

/** Whether the stand-in collector got a hit with [p] since the last home(). */
fun hit(vararg p: Pair<String, String>) = idleUntil { AppHarness.server.collector.hits.drop(seen).any { h -> p.all { h[it.first] == it.second } } }

/** The push registrations the stand-in server keeps, as JSON by device. */
fun registrations(): Map<String, String> = JsonParser.parseString(URL("${AppHarness.server.baseUrl}/push/register").readText())
    .asJsonObject.entrySet().associate { it.key to it.value.toString() }

/**
 * Waits up to ten seconds for from to start an activity, then builds the requested type from that
 * intent and runs setup() on it; the wait result is not checked.
 */
fun <T : Activity> opened(from: Activity, type: Class<T>): ActivityController<T> {
    idleUntil { shadowOf(from).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup()
}

fun home(): ActivityController<HomeActivity> {
    AppHarness.useServer()
    // Taken before the launch, so the hits this launch sends count as new.
    seen = AppHarness.server.collector.hits.size
    return opened(AppHarness.launch(), HomeActivity::class.java)
}

/**
 * Lists v and all its descendants in pre-order, hidden views included, unlike AppHarness.texts.
 */
fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SubscriptionTest {
    // Waits until a view with id deally_bop exists, then returns the first one; the cast throws if
    // it is not a SwitchCompat.
    private fun switch(a: Activity): SwitchCompat {
        idleUntil { views(a.window.decorView).any { it.id == R.id.deally_bop } }
        return views(a.window.decorView).first { it.id == R.id.deally_bop } as SwitchCompat
    }

    // Reads PushManager's private updates subject by reflection to see whether anything still
    // observes it.
    private fun updates() = PushManager::class.java.getDeclaredField("updates").apply { isAccessible = true }
        .get(MobileLocalNews.getPushModule().pushManager) as Subject<*, *>

    @Test
    fun topicSwitchSubscribesUnsubscribesAndKeepsStateOnRebuild() {
        val home = home()
        val before = registrations().keys
        switch(home.get()).performClick()
        assertTrue(switch(home.get()).isChecked)
        assertTrue(hit("ea" to "Push Subscription", "el" to "breaking-news : true"))
        // The new device key belongs to the registration this test created, and its topics must
        // list only breaking-news.
        assertTrue(idleUntil { registrations().any { it.key !in before && "\"topics\":[\"breaking-news\"]" in it.value } })
        val device = registrations().keys.first { it !in before }
        // Rebinding the row detaches its presenter, which stops listening to the push updates.
        home.pause().resume()
        // Only the observer count is checked, with a wait of up to ten seconds.
        assertTrue(idleUntil { !updates().hasObservers() })

        // After a rebuild the switch must show the stored subscription, and turning it off must
        // empty this device's topics on the server.
        home.recreate()
        switch(home.get()).apply { assertTrue(isChecked) }.performClick()
        assertFalse(switch(home.get()).isChecked)
        assertTrue(hit("ea" to "Push Subscription", "el" to "breaking-news : false"))
        assertTrue(idleUntil { "\"topics\":[]" in registrations()[device]!! })
        home.recreate()
        // A second rebuild must show the unsubscribed state.
        assertFalse(switch(home.get()).isChecked)
    }
}

package com.obdaro.android.mln

import android.app.Activity
import com.obdaro.android.mln.AppHarness.idleUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command: the app from its launcher to the home screen, printing what each screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun show(activity: Activity) {
        idleUntil(3_000)
        println("== ${activity.javaClass.simpleName}: ${AppHarness.texts(activity.window.decorView)}")
    }

    @Test
    fun start() {
        AppHarness.useServer(onboarded = true)
        println("stand-in server at ${AppHarness.server.baseUrl}")
        val loading = AppHarness.launch()
        show(loading)
        show(AppHarness.next<Activity>(loading))
    }
}

package com.obdaro.android.mln

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.loading.AppLoadingActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files

/** Runs the app as Android would, against the stand-in server, for the tests and the start command. */
object AppHarness {
    val server: StubServer by lazy { StubServer.start("stubs/data") }
    val app: MobileLocalNews get() = ApplicationProvider.getApplicationContext()
    val prefs get() = MobileLocalNews.getSharedPreferences(app)

    /** Points the app's server setting at the stand-in server. */
    fun useServer(onboarded: Boolean = true) {
        Persistence.setServerUrl(prefs, server.baseUrl)
        Persistence.setHasShownOnboarding(prefs, onboarded)
    }

    /** Points the app at a server of the sample data changed by [edit] while [test] runs. */
    fun <T> withData(edit: (File) -> Unit, test: (StubServer) -> T): T {
        val data = Files.createTempDirectory("data").toFile().also { File("stubs/data").copyRecursively(it) }
        edit(data)
        val server = StubServer.start(data.path)
        try {
            Persistence.setServerUrl(prefs, server.baseUrl)
            return test(server)
        } finally {
            server.stop()
            data.deleteRecursively()
        }
    }

    /** Runs the main looper until [done] holds or [timeoutMs] passes; background work runs meanwhile. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Starts the activity of [intent] as Android would and shows it. */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Follows the activity that [from] opened last (waiting for it), and shows it. */
    fun <T : Activity> next(from: Activity? = null): T {
        val shadow = shadowOf(from ?: app as android.app.Application)
        check(idleUntil { shadow.peekNextStartedActivity() != null }) { "nothing was started" }
        return start(shadow.nextStartedActivity)
    }

    /** Launches the launcher activity and returns it, loading. */
    fun launch(): AppLoadingActivity = Robolectric.buildActivity(AppLoadingActivity::class.java).setup().get()

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * Robolectric tests of the loading screen: a full load from the stub server that ends on the home
 * screen with each module configured from the served data, a failed load whose dialog retries once
 * the stored server URL is reachable, and CCPA rules built from a settings document, a CCPA
 * document and a geo-IP answer. Each test writes a server URL into the harness prefs before
 * anything loads. The CCPA test runs its own server on a temp directory and rewrites the served
 * files before every case.
 */
package com.obdaro.android.mln.application.loading

import android.app.Activity
import android.view.View
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.texts
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.injection.ComplianceModule
import com.obdaro.android.mln.app.onboarding.OnboardingActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.obdaro.mlndata.content.homescreen.Widget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class AppLoadingTest {
    @Test
    fun loadsModulesFromTheServerAndOpensHome() {
        AppHarness.useServer()
        val loading = AppHarness.launch()
        // texts returns every visible string, so any label besides the app name would break this
        // equality while the spinner runs.
        assertEquals(listOf("Mobile Local News"), texts(loading.window.decorView))
        assertTrue(loading.findViewById<View>(R.id.progressSpinner).isShown)
        // Unlike the retry test, no onboarded = false is passed, and loading goes straight to
        // HomeActivity.
        assertTrue(AppHarness.next<Activity>(loading) is HomeActivity)
        val ccpa = MobileLocalNews.getComplianceModule().ccpaConfig
        // Five CCPA fields are packed into one string so a single assertion shows them all; a null
        // text section prints as "null".
        assertEquals("true true [] Personalized ads privacy@example.com", ccpa.run {
            "$isLive $shouldShowWarmWelcome $errors ${controlsText?.trackingTitle} ${requestText?.email}"
        })
        // single() fails unless the served home-screen config has exactly one page holding one
        // widget.
        val widget = MobileLocalNews.getHomescreenModule().config.pages.single().widgets.single() as Widget.NewsListWidget
        assertEquals("1 mln://nav/sports/sports-news Sports 3", widget.run { "$position $contentUri $title $articleCount" })
        assertEquals(listOf("breaking-news", "sports", "community"), MobileLocalNews.getPushModule().pushManager.topics.map { it.id })
        assertTrue(MobileLocalNews.getWeatherModule().isPushEnabled)
        assertTrue(MobileLocalNews.getAdModule().frontPageNativeAd != null)
    }

    @Test
    fun failedLoadShowsTheErrorAndRetryLoadsOnceTheServerAnswers() {
        // Port 0 asks the OS for a free port; closing the socket at once leaves a port with no
        // listener, so the load's connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        AppHarness.useServer(onboarded = false)
        Persistence.setServerUrl(AppHarness.prefs, "http://127.0.0.1:$closedPort")
        val loading = AppHarness.launch()
        // idleUntil returns whether its condition came true, so this fails if no dialog ever
        // shows.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        val shown = texts(dialog.window!!.decorView)
        // The dialog must offer Retry, omit "Select app" and name the unreachable address; the
        // message argument prints what was shown on failure.
        assertTrue(shown.toString(), "Retry" in shown && "Select app" !in shown && shown.any { "127.0.0.1:$closedPort" in it })
        // The URL is switched before Retry, so the retried load reaches the live server.
        Persistence.setServerUrl(AppHarness.prefs, AppHarness.server.baseUrl)
        dialog.findViewById<View>(R.id.retry_button).performClick()
        // Checked before any idling: the click alone dismisses the dialog.
        assertFalse(dialog.isShowing)
        assertTrue(idleUntil { shadowOf(loading).peekNextStartedActivity() != null })
        // With onboarded = false, the successful retry leads to onboarding rather than home.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(loading).nextStartedActivity.component!!.className)
    }

    @Test
    fun ccpaConfigurationFromSettingsDocumentAndGeoIp() {
        // A private data root, so the files written below never change the shared stubs/data.
        val dir = Files.createTempDirectory("ccpa").toFile()
        val server = StubServer.start(dir.path)
        // Creating apps/3683/ccpa makes both documents writable; app is its parent, apps/3683.
        val app = File(dir, "apps/3683/ccpa").apply { mkdirs() }.parentFile
        val sample = File("stubs/data/apps/3683/settings.json").readText()
        val full = File("stubs/data/apps/3683/ccpa/3683.json").readText()
        // Only built, not set up: the activity just serves as the target the applier acts on.
        val activity = Robolectric.buildActivity(AppLoadingActivity::class.java).get()
        Persistence.setServerUrl(AppHarness.prefs, server.baseUrl)
        /** The applied configuration as "live warmWelcome errors"; a null [geo] answers 404. */
        fun ccpa(geo: String?, shown: Boolean = false, doc: String = full, settings: String = sample): String {
            File(app, "settings.json").writeText(settings)
            File(app, "ccpa/3683.json").writeText(doc)
            // A null geo must delete a file that an earlier call wrote, or that call's answer
            // would leak into this one.
            File(app, "geoip.json").run { if (geo == null) delete() else writeText(geo) }
            val loaded = MobileLocalNews.getSettingRetriever().load(MobileLocalNews.getNetworkService(), 3683).toBlocking().value()
            // toBlocking waits for the Rx result, so the config read back on the next line comes
            // from this call's files only.
            ComplianceModule.Loader.load(loaded, shown).toBlocking().single().applier.apply(activity)
            return MobileLocalNews.getComplianceModule().ccpaConfig.run { "$isLive $shouldShowWarmWelcome $errors" }
        }
        val ny = """{"country_code": "US", "region_code": "NY"}"""
        try {
            // A New York answer gives a live config without the warm welcome.
            assertEquals("true false []", ccpa(ny))
            // With no geo answer, the config is live and shows the warm welcome.
            assertEquals("true true []", ccpa(null))
            // shown = true with the same New York answer turns the warm welcome on.
            assertEquals("true true []", ccpa(ny, shown = true))
            // A document lacking the request section, the request body and the controls summary is
            // not live, with one error per bad part, in this order.
            assertEquals("false false [CcpaControlsText: missing request body., CcpaRequestText: section missing., " +
                    "CcpaSettingsText: missing controls summary.]", ccpa(ny, doc = """{"live": true, "warm_welcome": true,
                    "controls": {"targeting": "a", "targeting_detail": "b", "do_not_sell": "c"}, "settings": {"controls": "d"}}"""))
            // Empty settings lack the CCPA domain, so loading itself fails with a single Loading
            // error.
            assertEquals("false false [Loading: AppSettings.CCPA_DOMAIN not set for this app.]", ccpa(ny, settings = "{}"))
        } finally {
            // Runs even when an assertion fails, so the server and the temp files never outlive
            // the test.
            server.stop()
            dir.deleteRecursively()
        }
    }
}

/*
 * Robolectric tests of the metered paywall: each article opened from the politics stream counts
 * against a free limit, a cover fragment appears past it, and the login form inside the cover
 * lifts it. open() launches the app, opens the stream from home and keeps the
 * CategoryViewerActivity in viewer, which covers() and loginForm() then search, so open() must run
 * first. Authorization persists in a paywall_user.json file that a freshly created Paywall reads
 * back. A last test checks how PaywallConfig's Gson adapter turns a provider list into typed
 * configs.
 */
package com.obdaro.android.mln.articles.paywall

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.obdaro.android.mln.AppHarness.app
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.AppHarness.launch
import com.obdaro.android.mln.AppHarness.withData
import com.obdaro.android.mln.AppHarness.next
import com.obdaro.android.mln.AppHarness.prefs
import com.obdaro.android.mln.AppHarness.server
import com.obdaro.android.mln.AppHarness.useServer
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.openContent
import com.obdaro.android.mln.articles.paywall.view.PaywallFragment
import com.obdaro.android.mln.categoryviewer.CategoryViewerActivity
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.paywall.AuthenticationService.ProcessType
import com.obdaro.paywall.PaywallConfig
import com.obdaro.paywall.support.mg2.Mg2Config
import com.obdaro.paywall.support.tncms.TownNewsConfig
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Clock
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private lateinit var viewer: CategoryViewerActivity
    /**
     * Every PaywallFragment in the viewer right now; empty means no article is covered.
     */
    private fun covers() = viewer.supportFragmentManager.fragments.filterIsInstance<PaywallFragment>()

    private fun open() {
        // openContent runs on the home activity inside apply, so next receives that activity and
        // returns the viewer it starts.
        viewer = next(next<HomeActivity>(launch()).apply { openContent(MlnNavUri("news", "politics", null)) })
    }

    private fun loginForm(): View {
        assertTrue(idleUntil { covers().isNotEmpty() })
        // single() fails if more than one cover is showing.
        covers().single().requireView().findViewById<TextView>(R.id.paywall_login).performClick()
        idleUntil(200)
        // The login form is the cover's only child fragment.
        return covers().single().childFragmentManager.fragments.single().requireView()
    }

    /** Fills the login form; with [expected], submits and checks the shown result. */
    private fun View.login(name: String, pass: String, expected: String? = null) {
        // Clearing the result first means the wait below sees only text from this submit.
        val result = findViewById<TextView>(R.id.paywall_result).apply { text = "" }
        findViewById<EditText>(R.id.paywall_username).setText(name)
        findViewById<EditText>(R.id.paywall_password).setText(pass)
        // Idling lets the submit button's enabled state catch up with the new input before callers
        // check it.
        idleUntil(100)
        if (expected == null) return
        findViewById<View>(R.id.paywall_submit).performClick()
        assertTrue(idleUntil { result.text.isNotEmpty() })
        assertEquals(expected, result.text)
    }

    @Test
    fun meterCoversPastLimitAndLoginLiftsIt() {
        useServer()
        // Counts collector events in category Paywall with label limit, that is, reports of
        // reaching the limit.
        val limits = { server.collector.hits.count { it["ec"] == "Paywall" && it["el"] == "limit" } }
        open()
        // Page 0 is checked as the stream opens; each check shows the meter in a toast.
        for ((n, pair) in listOf(0 to 2, 1 to 1, 2 to 0, 0 to 0, 3 to 0).withIndex()) {
            val (page, left) = pair
            if (n > 0) viewer.scrollToArticle(page)
            assertTrue(idleUntil { ShadowToast.shownToastCount() > n && ShadowToast.getTextOfLatestToast() ==
                "$left of 3 free articles left" && covers().isNotEmpty() == (page == 3) })
        }
        // Five checks, but the limit is reported exactly once.
        assertTrue(idleUntil { limits() == 1 })

        val form = loginForm()
        val submit = form.findViewById<TextView>(R.id.paywall_submit)
        assertFalse(submit.isEnabled)
        // An empty password or a username of only a space keeps submit disabled.
        for ((name, pass) in listOf("subscriber" to "", " " to "paper2024")) {
            form.login(name, pass)
            assertFalse(submit.isEnabled)
        }
        form.login("subscriber", "wrong", "AUTHENTICATION FAILED")
        // A lapsed account signs in but is not authorized, so the cover stays.
        form.login("lapsed", "paper2024", "USER UNAUTHORIZED")
        assertEquals(1, covers().size)
        form.login("subscriber", "paper2024", "OK")
        assertTrue(idleUntil { covers().isEmpty() })
        // Signed in, a new article is neither metered nor covered.
        val toasts = ShadowToast.shownToastCount()
        // Both an unseen page and the page that was covered.
        listOf(1, 3).forEach { viewer.scrollToArticle(it); idleUntil(300) }
        assertTrue(covers().isEmpty() && ShadowToast.shownToastCount() == toasts && limits() == 1)

        // A Paywall created anew reads the login back from the store file.
        assertTrue(Paywall.create(app).status.isUserAuthorized)
        val store = File(app.filesDir, "paywall_user.json")
        // Setting authorizedAtMs to 1 dates the login at the epoch's start; the next create treats
        // it as expired, reports it unauthorized and deletes the file.
        store.writeText(store.readText().replace(Regex("\"authorizedAtMs\":\\d+"), "\"authorizedAtMs\":1"))
        assertFalse(Paywall.create(app).status.isUserAuthorized)
        assertFalse(store.exists())
    }

    @Test
    fun auth0LoginAuthorizesTheTypedSubject() {
        useServer()
        // The served provider mg2 becomes subscribeauth0 and the limit 3 becomes 0.
        withData({ File(it, "apps/3683/settings.json").run {
            writeText(readText().replace("\"mg2\"", "\"subscribeauth0\"").replace("\"limit\": 3", "\"limit\": 0"))
        } }) {
            // No free article: page 0 is covered. Subjects are MG2 customer ids.
            open()
            loginForm().run {
                login("1002", "-", "USER UNAUTHORIZED")
                login("1001", "-", "OK")
            }
            assertTrue(idleUntil { covers().isEmpty() })
        }
        // The entitlement server is gone: a failed check keeps the stored subject signed in.
        assertTrue(Paywall.create(app).status.isUserAuthorized)
    }

    @Test
    fun adapterPicksTheEnabledProvidersConfig() {
        // The same data block goes into both enabled mg2-style entries.
        val data = """"data": {"loginValidDurationDays": 30}"""
        val json = """[{"service": "mg2", "enabled": false}, {"service": "other", "enabled": true},
            {"service": "townnews", "enabled": true, "policy": {"limit": 5}},
            {"service": "mg2", "enabled": true, $data}, {"service": "subscribeauth0", "enabled": true, $data}]"""
        val configs = PaywallConfig.adapt(GsonBuilder()).create().fromJson<List<PaywallConfig?>>(json, PaywallConfig.LIST_TYPE)
        // The disabled mg2 entry and the unknown "other" service adapt to null but keep their
        // places in the list.
        assertEquals(listOf(null, null), configs.take(2))
        assertEquals(5, (configs[2] as TownNewsConfig).policy.limit)
        // Both the mg2 and the subscribeauth0 entries adapt to Mg2Config; the service name only
        // picks the process type, BASIC or AUTH0.
        val types = configs.drop(3).map {
            (it as Mg2Config).createAuthService(File(app.filesDir, "u.json"), Clock.systemUTC(), OkHttpClient()).type
        }
        assertEquals(listOf(ProcessType.BASIC, ProcessType.AUTH0), types)
    }
}

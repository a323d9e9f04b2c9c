/*
 * Exercises the category viewer, a paged article stream opened from home screen tiles, against the
 * StubServer sample data. The helpers find the RecyclerView, its PagingLayoutManager and the
 * HybridArticleViewHolder at the active position. go() scrolls to a page and waits until the pager
 * reports it. One test covers sharing, font size, paging, a related-article jump, a web popup
 * window and the scroll hit sent on destroy. Another opens the forecast from two tiles, and the
 * third moves one video player between pages, fullscreen and landscape.
 */
package com.obdaro.android.mln.app.ui.article

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.subscription.hit
import com.obdaro.android.mln.app.ui.stream.subscription.home
import com.obdaro.android.mln.app.ui.stream.subscription.opened
import com.obdaro.android.mln.app.ui.stream.subscription.views
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.categoryviewer.CategoryViewerActivity
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.mlndata.channels.WeatherManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 2000dp-tall screen lays out more of the home screen at once, so the tiles found by their text
 * are shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ArticleStreamTest {
    // Taps the home screen item showing [text] and follows the category viewer it opens.
    private fun viewer(text: String) = home().get().let { home ->
        idleUntil { text in AppHarness.texts(home.window.decorView) }
        // The matching TextView may not take clicks itself, so clickable() climbs to the first
        // ancestor with a click listener; firstNotNullOf throws if no match has one.
        views(home.window.decorView).filter { it is TextView && it.text == text }.firstNotNullOf { clickable(it) }.performClick()
        // Builds the viewer from the intent home started, then waits until a page holder is bound
        // at the active position; that wait result is not checked.
        opened(home, CategoryViewerActivity::class.java).also { c -> idleUntil { page(c.get()) != null } }
    }

    /**
     * Climbs the parent chain recursively and returns null past the root, whose parent is not a
     * View.
     */
    private fun clickable(v: View?): View? = v?.let { if (it.hasOnClickListeners()) it else clickable(it.parent as? View) }
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_view)
    private fun pager(a: Activity) = list(a).layoutManager as PagingLayoutManager
    private fun active(a: Activity) = pager(a).activePosition
    /**
     * The cast is nullable because findViewHolderForLayoutPosition returns null when that position
     * is not laid out.
     */
    private fun page(a: Activity) = list(a).findViewHolderForLayoutPosition(active(a)) as HybridArticleViewHolder?
    private fun web(a: Activity) = page(a)!!.itemView.findViewById<WebView>(R.id.web_view)
    /**
     * Jumps to page i at offset 0 and asserts that the pager reports i within ten seconds.
     */
    private fun go(a: Activity, i: Int) = pager(a).scrollToPositionWithOffset(i, 0).also { assertTrue(idleUntil { active(a) == i }) }
    /**
     * Reads the share item's visibility from the options menu that Robolectric recorded for the
     * activity.
     */
    private fun shareShown(a: Activity) = shadowOf(a).optionsMenu.findItem(R.id.share).isVisible
    /**
     * True when p is v itself or any ancestor of v, compared by identity.
     */
    private fun within(v: View, p: View?): Boolean = v === p || (v.parent as? View)?.let { within(it, p) } == true

    @Test
    fun categoryTilePagesSharesResizesOpensRelatedWindowsAndRecordsScroll() {
        val c = viewer("Sports")
        val a = c.get()
        assertEquals(0, active(a))
        assertEquals("Sports News", a.title)
        // Waits for this text from the first article's page before reading the menu.
        assertTrue(idleUntil { "Valley Credit Union" in AppHarness.texts(page(a)!!.itemView) })
        assertTrue(shareShown(a))
        shadowOf(a).clickMenuItem(R.id.share)
        // Sharing starts a chooser; the share intent itself is its EXTRA_INTENT, which carries the
        // article URL as text.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://news.example.com/sp-1", shared.getStringExtra(Intent.EXTRA_TEXT))

        shadowOf(a).clickMenuItem(R.id.changeFontSize)
        idleUntil(500)
        val dialog = a.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        // Size index 4 must be saved in preferences and must give a text zoom of 140 on the web
        // view.
        dialog.findViewById<SeekBar>(R.id.sizeSeeker).progress = 4
        dialog.findViewById<View>(R.id.article_font_resize_done_button).performClick()
        // The resize dialog is found by its tag, and it must be gone after done is clicked.
        assertTrue(idleUntil { a.supportFragmentManager.findFragmentByTag("dialog") == null })
        assertEquals(4, Persistence.getArticleFontSizeIndex(AppHarness.prefs))
        assertEquals(140, web(a).settings.textZoom)

        go(a, 1)
        // The share item is hidden on page 1, while page 2 is bound with the saved zoom of 140.
        assertFalse(shareShown(a))
        go(a, 2)
        assertEquals(140, web(a).settings.textZoom)
        page(a)!!.itemView.findViewById<View>(R.id.related_1).performClick()
        // Clicking the first related link sends a Related Article Click hit labelled with the
        // category and headline, and moves the pager back to page 0.
        assertTrue(hit("ea" to "Related Article Click", "el" to "Sports News/Hawks win season opener"))
        assertTrue(idleUntil { active(a) == 0 } && shareShown(a))

        val first = web(a)
        // Simulates a popup by calling the chrome client's onCreateWindow with a message carrying
        // a WebViewTransport, which the app fills with the new WebView.
        val window = first.WebViewTransport()
        shadowOf(first).webChromeClient.onCreateWindow(first, false, true, Handler(Looper.getMainLooper()).obtainMessage(0, window))
        idleUntil(200)
        // The popup must take the page web view's place in the same parent and hide it; closing
        // the popup detaches it and shows the original again.
        assertTrue(!first.isShown && window.webView.isShown && window.webView.parent === first.parent)
        shadowOf(window.webView).webChromeClient.onCloseWindow(window.webView)
        assertTrue(first.isShown && window.webView.parent == null)

        // Tearing the viewer down through pause, stop and destroy must send a Scrolled Article hit
        // for the Sports News stream with value 1.
        c.pause().stop().destroy()
        assertTrue(hit("ea" to "Scrolled Article", "el" to "Article stream/Sports News", "ev" to "1"))
    }

    @Test
    fun weatherTileAndWeatherCategoryTileOpenTheForecast() {
        // Stores a Columbus weather channel in the preferences before home() launches, so home
        // shows a tile named Columbus as well as the Weather tile.
        WeatherManager(AppHarness.prefs) {}.addChannel(WeatherContentChannel("wx-columbus", "Columbus", true, 39.96, -83.0), false)
        for (tile in listOf("Columbus", "Weather")) {
            val a = viewer(tile).get()
            assertEquals("Forecast", a.title)
            // The forecast is loaded as HTML data with a base URL, so the check reads the last
            // loadDataWithBaseURL call instead of a URL.
            assertTrue(shadowOf(web(a)).lastLoadDataWithBaseURL.data.contains("Sunny and warm through Thursday"))
            // idleUntil returns false when half a second passes without the viewer finishing,
            // which is the expected outcome.
            assertFalse(idleUntil(500) { a.isFinishing })
        }
    }

    @Test
    fun videoPlayerFollowsTheActivePageIntoFullscreenAndBack() {
        // This video article sits on page 1 of its stream, so the viewer opens there.
        val c = viewer("Road work begins on Main Street")
        val a = c.get()
        // The viewer holds exactly one player, which moves between pages instead of being rebuilt,
        // so the same object is checked throughout.
        val player = views(a.window.decorView).filterIsInstance<PlayerContainer>().single()
        assertEquals(1, active(a))
        assertTrue(within(player, page(a)!!.itemView))
        go(a, 2)
        // Leaving the video page detaches the player, and returning puts it back into that page.
        assertNull(player.parent)
        go(a, 1)
        assertTrue(within(player, page(a)!!.itemView))
        player.controller.findViewById<View>(R.id.exo_play).performClick()
        // While playing, the controller hides after 4 seconds; once paused, a timeout of 0 keeps
        // it shown.
        assertTrue(idleUntil { player.controller.showTimeoutMs == 4000 })
        player.controller.findViewById<View>(R.id.exo_pause).performClick()
        assertTrue(idleUntil { player.controller.showTimeoutMs == 0 })
        // The Fullscreen button moves the player into the VIDEO_TAG fragment and hides the action
        // bar; back removes that fragment and restores both.
        views(page(a)!!.itemView).first { (it as? TextView)?.text == "Fullscreen" }.performClick()
        idleUntil(200)
        assertTrue(within(player, a.supportFragmentManager.findFragmentByTag(PlayerActivity.VIDEO_TAG)!!.view) && !a.supportActionBar!!.isShowing)
        a.onBackPressed()
        assertNull(a.supportFragmentManager.findFragmentByTag(PlayerActivity.VIDEO_TAG))
        assertTrue(idleUntil { a.supportActionBar!!.isShowing } && within(player, page(a)!!.itemView))

        // In landscape, after a configuration change, the player moves into the FULLSCREEN_TAG
        // fragment instead; back removes it and returns the player to its page with the action
        // bar.
        RuntimeEnvironment.setQualifiers("+land")
        c.configurationChange()
        idleUntil(200)
        val full = a.supportFragmentManager.findFragmentByTag(PlayerActivity.FULLSCREEN_TAG)!!
        assertTrue(within(player, full.view) && !(a as AppCompatActivity).supportActionBar!!.isShowing)
        a.onBackPressed()
        idleUntil(200)
        assertNull(a.supportFragmentManager.findFragmentByTag(PlayerActivity.FULLSCREEN_TAG))
        assertTrue(within(player, page(a)!!.itemView) && a.supportActionBar!!.isShowing)
    }
}

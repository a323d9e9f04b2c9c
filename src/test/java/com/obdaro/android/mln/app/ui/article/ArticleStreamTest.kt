package com.obdaro.android.mln.app.ui.article

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppHarness
import com.obdaro.android.mln.AppHarness.idleUntil
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.subscription.hit
import com.obdaro.android.mln.app.ui.stream.subscription.opened
import com.obdaro.android.mln.app.ui.stream.subscription.views
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.fragments.FullscreenVideoFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.categoryviewer.CategoryViewerActivity
import com.obdaro.android.mln.features.homescreen.views.HomeActivity
import com.obdaro.android.mln.views.PagingLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ArticleStreamTest {
    private fun viewer(tap: String) = AppHarness.run {
        useServer()
        val home = opened(launch(), HomeActivity::class.java).get()
        idleUntil { texts(home.window.decorView).contains(tap) }
        views(home.window.decorView).filter { it is TextView && it.text == tap }.firstNotNullOf { clickable(it) }.performClick()
        opened(home, CategoryViewerActivity::class.java).also { c ->
            idleUntil { page(c.get()) != null }
        }
    }

    private fun clickable(v: View?): View? = v?.let { if (it.hasOnClickListeners()) it else clickable(it.parent as? View) }
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_view)
    private fun active(a: Activity) = (list(a).layoutManager as PagingLayoutManager).activePosition
    private fun page(a: Activity) = list(a).findViewHolderForLayoutPosition(active(a)) as HybridArticleViewHolder?
    private fun go(a: Activity, i: Int) { list(a).scrollToPosition(i); idleUntil { active(a) == i } }
    private fun shareVisible(a: Activity) = shadowOf(a).optionsMenu.findItem(R.id.share).isVisible

    @Test
    fun articleStream() {
        val c = viewer("Sports")
        val a = c.get()
        println("active=${active(a)} title=${a.title} menu=${shadowOf(a).optionsMenu}")
        assertEquals(0, active(a))
        assertTrue(shareVisible(a))
        shadowOf(a).clickMenuItem(R.id.share)
        val share = shadowOf(a).nextStartedActivity
        println("share=$share ${share.extras}")
        assertEquals("https://news.example.com/sp-1", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        shadowOf(a).clickMenuItem(R.id.changeFontSize)
        idleUntil(1000)
        val dialog = a.supportFragmentManager.findFragmentByTag("dialog")!!
        dialog.requireView().findViewById<SeekBar>(R.id.sizeSeeker).progress = 4
        dialog.requireView().findViewById<View>(R.id.article_font_resize_done_button).performClick()
        assertEquals(4, Persistence.getArticleFontSizeIndex(AppHarness.prefs))

        go(a, 1)
        assertEquals(false, shareVisible(a))
        go(a, 2)
        println("zoom=" + page(a)!!.itemView.findViewById<WebView>(R.id.web_view).settings.textZoom)
        page(a)!!.itemView.findViewById<View>(R.id.related_1).performClick()
        assertTrue(hit("Related Article Click", "Sports News/Hawks win season opener"))
        idleUntil { active(a) == 0 }
        assertEquals(0, active(a))

        val web = page(a)!!.itemView.findViewById<WebView>(R.id.web_view)
        val transport = web.WebViewTransport()
        shadowOf(web).webChromeClient.onCreateWindow(web, false, true, Handler(Looper.getMainLooper()).obtainMessage(0, transport))
        idleUntil(500)
        println("web visible=${web.visibility} window=${transport.webView} shown=${transport.webView?.isShown}")
        shadowOf(transport.webView).webChromeClient.onCloseWindow(transport.webView)
        println("web visible=${web.visibility} window parent=${transport.webView?.parent}")

        c.pause().stop().destroy()
        assertTrue(hit("Scrolled Article", "Article stream/Sports News"))
        println(com.obdaro.android.mln.app.ui.stream.subscription.collector.hits.filter { it["t"] == "event" })
    }

    @Test
    fun video() {
        val c = viewer("Road work begins on Main Street")
        val a = c.get()
        println("active=${active(a)}")
        val player = views(a.window.decorView).filterIsInstance<PlayerContainer>().single()
        fun within(v: View, p: View): Boolean = v === p || (v.parent as? View)?.let { within(it, p) } == true
        println("in page: ${within(player, page(a)!!.itemView)}")
        RuntimeEnvironment.setQualifiers("+land")
        println("act orient=${a.resources.configuration.orientation} rot=${a.windowManager.defaultDisplay.rotation}")
        c.configurationChange()
        idleUntil(1000)
        val full = a.supportFragmentManager.findFragmentByTag(PlayerActivity.FULLSCREEN_TAG)
        println("full=$full in full=${full?.view?.let { within(player, it) }}")
        a.onBackPressed()
        idleUntil(500)
        println("full=${a.supportFragmentManager.findFragmentByTag(PlayerActivity.FULLSCREEN_TAG)} in page: ${within(player, page(a)!!.itemView)}")
        println("state=${player.player.playbackState} pwr=${player.player.playWhenReady} timeout=${player.controller.showTimeoutMs}")
        player.controller.findViewById<View>(R.id.exo_pause).performClick()
        idleUntil(500)
        println("state=${player.player.playbackState} pwr=${player.player.playWhenReady} timeout=${player.controller.showTimeoutMs}")
        player.controller.findViewById<View>(R.id.exo_play).performClick()
        idleUntil(3000) { player.player.playbackState == 3 }
        println("state=${player.player.playbackState} pwr=${player.player.playWhenReady} timeout=${player.controller.showTimeoutMs}")
    }
}

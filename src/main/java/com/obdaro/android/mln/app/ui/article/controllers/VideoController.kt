package com.obdaro.android.mln.app.ui.article.controllers

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.MediaItem
import com.newscycle.android.mln.kotlin.extensions.dp
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ShareData
import com.obdaro.mlndata.content.util.Articles

/**
 * The video of an article page: a 16:9 frame on top of [column] that holds the stream's shared
 * PlayerContainer while the page is active.
 */
class VideoController(private val column: LinearLayout, private val article: Article) : NativeController() {

    private val frame = FrameLayout(column.context).apply { setBackgroundColor(Color.BLACK) }
    private var container: PlayerContainer? = null

    /** Opens the portrait fullscreen video through the host. */
    private val fullscreen = TextView(column.context).apply {
        setText(R.string.article_video_fullscreen)
        setTextColor(Color.WHITE)
        context.dp(12).let { setPadding(it, it, it, it) }
        setOnClickListener { (context as? PlayerActivity)?.showFullscreenVideo() }
    }

    /** The page's ads, shown again under the video in portrait fullscreen. */
    var adViewBits: List<AdResponse.Mixed> = emptyList()

    init {
        column.addView(frame, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            column.resources.displayMetrics.widthPixels * 9 / 16))
        frame.addView(fullscreen, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    val title: String?
        get() = article.title

    val shareData: ShareData?
        get() = Articles.getShareData(article)

    val videoWidth: Int
        get() = container?.player?.videoSize?.width ?: 0

    val videoHeight: Int
        get() = container?.player?.videoSize?.height ?: 0

    /** Loads this article's video into the container; it plays at once when [autoplay] or [playing]. */
    fun setPlayerContainer(container: PlayerContainer, autoplay: Boolean, playing: Boolean) {
        container.player.setMediaItem(MediaItem.fromUri(article.videoUrl))
        container.player.prepare()
        resumeMedia(container, autoplay || playing)
    }

    /** Takes the container (with the media it already has) back into the page. */
    fun resumeMedia(container: PlayerContainer, playing: Boolean) {
        this.container = container
        container.moveTo(frame)
        fullscreen.bringToFront()
        container.player.playWhenReady = playing
        showController(true)
    }

    fun playMedia() {
        container?.player?.playWhenReady = true
    }

    fun removePlayer() {
        container?.let { frame.removeView(it) }
        container = null
    }

    fun showController(show: Boolean) {
        container?.controller?.run { if (show) show() else hide() }
    }

    override fun setVisibility(visible: Boolean) {
        if (!visible) container?.player?.playWhenReady = false
    }

    override fun unbind() {
        removePlayer()
        column.removeView(frame)
    }
}

package com.obdaro.android.mln.app.ui.stream.video

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView

/**
 * One video player with its picture and its controls, moved as one view between the article
 * pages and the fullscreen fragment. A tap shows or hides the controls.
 */
class PlayerContainer private constructor(context: Context) : FrameLayout(context) {

    val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
    val controller = PlayerControlView(context)
    private val picture = PlayerView(context)

    init {
        setBackgroundColor(Color.BLACK)
        picture.useController = false
        picture.player = player
        controller.player = player
        addView(picture, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(controller, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setOnClickListener { if (controller.isVisible) controller.hide() else controller.show() }
    }

    fun addListener(listener: Player.EventListener) = player.addListener(listener)

    fun removeListener(listener: Player.EventListener) = player.removeListener(listener)

    /** Whether the player is set to play (it may still be buffering). */
    fun playing() = player.playWhenReady

    /** Moves this into [parent], out of its previous parent. */
    fun moveTo(parent: ViewGroup) {
        (this.parent as? ViewGroup)?.removeView(this)
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        picture.player = null
        controller.player = null
        player.release()
    }

    companion object {
        @JvmStatic
        fun buildContainer(context: Context) = PlayerContainer(context)
    }
}

package com.obdaro.android.mln.app.ui.stream.video.interfaces

/** A screen that shows video fullscreen, in a fragment tagged (and back-stacked) with one of these. */
interface PlayerActivity {
    fun showFullscreenVideo()

    companion object {
        /** Landscape fullscreen, opened by rotating the device. */
        const val FULLSCREEN_TAG = "PlayerActivity.FULLSCREEN"

        /** Portrait fullscreen, opened from the player. */
        const val VIDEO_TAG = "PlayerActivity.VIDEO"
    }
}

/*
 * Fullscreen screen that holds the shared PlayerContainer with the video's title, a share button
 * and, in VIDEO_TAG mode, ads. Each setter stores its value, then calls show or showAds, which
 * return early while there is no view. onViewCreated runs both, so values set earlier are applied
 * once the view exists. TAG chooses the mode and is read on every show and showAds call, so it
 * needs setting before those run.
 */
package com.obdaro.android.mln.app.ui.stream.video.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.ShareData

/**
 * Shows the shared player over the whole screen with the video's title and share button; in
 * portrait (VIDEO_TAG) the page's ads are shown under it. Setters may come before the view exists.
 */
class FullscreenVideoFragment : Fragment(R.layout.fragment_fullscreen_video) {

    /**
     * Compared with PlayerActivity.VIDEO_TAG; any other value, including null, gives the weighted
     * player and no ads.
     */
    var TAG: String? = null

    private var container: PlayerContainer? = null
    private var title: String? = null
    private var shareData: ShareData? = null
    private var adViewBits: List<AdResponse.Mixed> = emptyList()
    private var videoHeight = 0
    private var videoWidth = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        show()
        showAds()
    }

    /**
     * Height comes before width; show uses both to size the player in VIDEO_TAG mode.
     */
    fun setPlayerSize(height: Int, width: Int) {
        videoHeight = height
        videoWidth = width
        show()
    }

    fun setTitle(title: String?) {
        this.title = title
        show()
    }

    fun setPlayer(container: PlayerContainer) {
        this.container = container
        show()
    }

    fun setShareData(shareData: ShareData?) {
        this.shareData = shareData
        show()
    }

    fun setAdViewBits(bits: List<AdResponse.Mixed>) {
        adViewBits = bits
        showAds()
    }

    fun removeAdViewBits() {
        adViewBits = emptyList()
        showAds()
    }

    /**
     * Acts on the controller at once; if no container is set yet nothing happens, and the choice
     * is not kept for later.
     */
    fun removePrev() {
        container?.controller?.setShowPreviousButton(false)
    }

    fun removeNext() {
        container?.controller?.setShowNextButton(false)
    }

    private fun show() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.fullscreen_title).text = title
        view.findViewById<View>(R.id.fullscreen_share).apply {
            isVisible = shareData != null
            // The listener reads shareData when tapped, so a later setShareData takes effect
            // without a new listener.
            setOnClickListener { shareData?.let { startActivity(MlnUriIntents.shareIntent(context, it)) } }
        }
        val frame = view.findViewById<FrameLayout>(R.id.fullscreen_player)
        // In portrait the picture keeps the video's shape across the screen's width.
        frame.layoutParams = if (TAG == PlayerActivity.VIDEO_TAG && videoWidth > 0 && videoHeight > 0) {
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels * videoHeight / videoWidth)
        } else {
            // Height 0 with weight 1 makes the player take the space left in the parent
            // LinearLayout.
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        }
        // The identity check stops repeated show calls from removing and re-adding the container.
        // moveTo also takes it out of whatever view held it before.
        container?.let { if (it.parent !== frame) it.moveTo(frame) }
    }

    private fun showAds() {
        val ads = view?.findViewById<LinearLayout>(R.id.fullscreen_ads) ?: return
        // Cleared on each call, so repeated calls do not add the same ads twice; outside VIDEO_TAG
        // the section stays empty.
        ads.removeAllViews()
        if (TAG == PlayerActivity.VIDEO_TAG) {
            adViewBits.forEach { ads.addView(it.getView(ads.context)) }
        }
    }
}

/*
 * Keeps an activity's window state for video as three sets of requester ids: one for rotation, one
 * for screen-on and one for fullscreen. Each request adds or removes its id and then reapplies the
 * matching window setting, so a setting stays on while any id still asks for it. Rotating with the
 * sensor also needs portrait not to be forced and every Client fragment to allow rotation.
 * forcePortraitTillRotate holds portrait until an orientation listener sees the device upright.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The host activity's window state for video: rotation, screen-on and fullscreen flags. Each
 * client asks under its own id; the window follows the union of the requests, and rotation also
 * needs every Client fragment of the activity to allow it.
 */
class FullscreenManagerService(private val activity: AppCompatActivity) {

    interface Client {
        val isRotationAllowed: Boolean
    }

    object Util {
        @JvmStatic
        fun getService(context: Context): FullscreenManagerService? =
            context.getSystemService(SERVICE) as? FullscreenManagerService
    }

    /**
     * Ids may be null, and null counts as one id like any other. A repeated request from the same
     * id adds nothing, so a single off call clears it.
     */
    private val rotating = HashSet<String?>()
    private val screenOn = HashSet<String?>()
    private val fullscreen = HashSet<String?>()
    private var portraitForced = false

    // Lifts a forced portrait once the device is held upright.
    private val uprightListener by lazy {
        object : OrientationEventListener(activity) {
            override fun onOrientationChanged(degrees: Int) {
                // Upright means within 20 degrees of 0. Flat readings report -1, which matches
                // neither range, so portrait stays forced.
                if (portraitForced && (degrees in 0..20 || degrees >= 340)) {
                    portraitForced = false
                    // After one match the listener turns itself off; the next
                    // forcePortraitTillRotate enables it again.
                    disable()
                    applyOrientation()
                }
            }
        }
    }

    val isFullscreen: Boolean
        get() = fullscreen.isNotEmpty()

    fun useRotationSensors(id: String?, use: Boolean = true) {
        rotating.mark(id, use)
        applyOrientation()
    }

    fun keepScreenOn(id: String?, on: Boolean) {
        screenOn.mark(id, on)
        if (screenOn.isEmpty()) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun setFullscreenUiFlags(id: String?, on: Boolean) {
        fullscreen.mark(id, on)
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        if (isFullscreen) {
            // While fullscreen stays on, a swipe can bring the bars back for a moment.
            bars.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            bars.hide(WindowInsetsCompat.Type.systemBars())
            activity.supportActionBar?.hide()
        } else {
            bars.show(WindowInsetsCompat.Type.systemBars())
            activity.supportActionBar?.show()
        }
    }

    /** Portrait until the device itself is turned upright, whatever the rotation requests say. */
    fun forcePortraitTillRotate(id: String?) {
        portraitForced = true
        uprightListener.enable()
        applyOrientation()
    }

    private fun applyOrientation() {
        val rotate = !portraitForced && rotating.isNotEmpty() &&
            activity.supportFragmentManager.fragments.all { (it as? Client)?.isRotationAllowed != false }
        activity.requestedOrientation =
            if (rotate) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun MutableSet<String?>.mark(id: String?, on: Boolean) {
        if (on) add(id) else remove(id)
    }

    companion object {
        const val SERVICE = "com.obdaro.android.mln.categoryviewer.FullscreenManagerService"
    }
}

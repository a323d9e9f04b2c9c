package com.obdaro.android.mln.video

import android.content.Context
import android.net.ConnectivityManager
import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType

object ExoUtils {
    /** Whether videos start by themselves: the auto-play setting, Wi-Fi only checking the active network. */
    @JvmStatic
    fun getAutoPlay(context: Context): Boolean = when (VideoAutoPlayType.fromPreferences(context)) {
        VideoAutoPlayType.ENABLED -> true
        VideoAutoPlayType.WIFI_ONLY -> (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        VideoAutoPlayType.DISABLED -> false
    }
}

package com.newscycle.android.mln.streams.util

object StreamDataUtils {
    /** Data that may take the stream's full width. */
    interface Wide {
        fun isWide(): Boolean
    }

    @JvmStatic
    fun isWide(data: Any) = data is Wide && data.isWide()
}

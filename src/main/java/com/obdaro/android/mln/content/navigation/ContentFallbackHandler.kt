package com.obdaro.android.mln.content.navigation

import android.app.Activity
import android.widget.Toast
import com.obdaro.android.mln.R

/** What a screen does when the content it was opened for is missing: say so and close. */
object ContentFallbackHandler {
    @JvmStatic
    fun handleMissingContent(activity: Activity) {
        Toast.makeText(activity, R.string.article_missing, Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}

package com.obdaro.android.mln.content.navigation

import android.content.Context
import android.content.Intent
import com.obdaro.android.mln.R
import com.obdaro.mlndata.content.ShareData

object MlnUriIntents {
    /** A chooser sending the title as subject and the link as text. */
    @JvmStatic
    fun shareIntent(context: Context, shareData: ShareData): Intent = Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, shareData.title)
            .putExtra(Intent.EXTRA_TEXT, shareData.url),
        context.getString(R.string.article_share_with))
}

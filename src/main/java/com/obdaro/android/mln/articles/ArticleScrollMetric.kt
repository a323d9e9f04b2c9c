/*
 * Counts moves between article positions and records them as one scroll event for the subcategory,
 * resetting the count after each send.
 */
package com.obdaro.android.mln.articles

import android.content.Context
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.view.ArticleScrollEvent
import com.obdaro.mlndata.content.Subcategory

/** Counts the page changes in a subcategory's article stream; sendMetric records and restarts the count. */
class ArticleScrollMetric(private val subcategory: Subcategory?, context: Context) {

    private val context = context.applicationContext
    private var position = -1
    private var scrolled = 0L

    fun activePosition(position: Int) {
        // The first position only sets the start; for the positions 0, 0, 1, 3 the count is 2.
        if (this.position != -1 && position != this.position) {
            scrolled++
        }
        this.position = position
    }

    fun sendMetric() {
        // Without a subcategory nothing is sent, and the count is kept.
        val subcategory = subcategory ?: return
        if (scrolled > 0) {
            MLNSession.getExistingInstance(context).recordEvent(ArticleScrollEvent(
                MobileLocalNews.getClock().instant(), subcategory.subcategoryType, subcategory.name, scrolled))
            scrolled = 0
        }
    }
}

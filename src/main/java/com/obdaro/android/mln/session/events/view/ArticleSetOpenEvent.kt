package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.google.common.base.Optional
import org.threeten.bp.Instant

/** A subcategory's articles were opened: a screen named "Category/Subcategory" and a navigation event. */
class ArticleSetOpenEvent(timestamp: Instant, category: Category, subcategory: Subcategory) :
        ViewEvent(timestamp, category.name + "/" + subcategory.name), GoogleAnalyticsScreen, GoogleAnalyticsEvent,
        FirebaseEvents.Screen, FirebaseEvents.SelectContent {
    override val screenName = name
    override val pageName = "/$name"
    override val pageTitle: String = subcategory.name
    override val contentId = name
    override val contentType = FirebaseEvents.SelectContent.Type.SUBCATEGORY

    override fun getEventCategory() = "Navigation"

    override fun getEventAction() = "Article Set Open"

    override fun getEventLabel() = name

    override fun getEventValue(): Optional<Long> = Optional.absent()
}

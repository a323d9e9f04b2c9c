/*
 * Describes scrolling through an article and feeds one set of values to two analytics paths: the
 * Google Analytics getters and the Firebase ScrollContent contract. The label built in init serves
 * as both the Google Analytics label and the Firebase content id. The scroll count serves as both
 * the event value and the scroll distance.
 */
package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.android.mln.session.google.GoogleAnalyticsEvent
import com.obdaro.mlndata.content.SubcategoryType
import com.google.common.base.Optional
import org.threeten.bp.Instant

class ArticleScrollEvent(
    timestamp: Instant,
    type: SubcategoryType,
    name: String,
    private val scrollCount: Long
) : ViewEvent(timestamp, "Scrollable Article"), GoogleAnalyticsEvent, FirebaseEvents.ScrollContent {
    private val label: String
    override val contentId: String
    override val contentType: FirebaseEvents.ScrollContent.Type
        get() = FirebaseEvents.ScrollContent.Type.ARTICLE

    override val distance: Long
        get() = scrollCount

    override fun getEventLabel(): String {
        return label
    }

    override fun getEventValue(): Optional<Long> {
        return Optional.of(scrollCount)
    }

    override fun getEventAction(): String {
        return "Scrolled Article"
    }

    override fun getEventCategory(): String {
        return "Navigation"
    }

    /**
     * Runs once at construction, before any getter can be read; for a type displayed as News and
     * the name "Budget vote", both label and contentId become "News/Budget vote".
     */
    init {
        label = SubcategoryType.getDisplayableName(type) + "/" + name
        contentId = label
    }
}

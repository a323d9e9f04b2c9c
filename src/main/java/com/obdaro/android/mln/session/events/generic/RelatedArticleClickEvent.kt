/*
 * Records a tap on a related article as a Navigation event labelled subcategory name, slash,
 * label, and reports it to Firebase as selected related-article content.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.android.mln.session.firebase.FirebaseEvents
import com.obdaro.mlndata.content.Subcategory
import org.threeten.bp.Instant

class RelatedArticleClickEvent(
    timestamp: Instant, subcat: Subcategory,
    label: String
) : GenericRecordableEvent(timestamp, "Navigation", "Related Article Click", subcat.name + "/" + label),
    FirebaseEvents.SelectContent {

    /**
     * Taken from the event label exposed by the superclass, which here is passed as "Sports/Recap"
     * for a subcategory named Sports and a label of Recap.
     */
    override val contentId: String = eventLabel

    override val contentType: FirebaseEvents.SelectContent.Type
        get() = FirebaseEvents.SelectContent.Type.RELATED_ARTICLE
}

package com.obdaro.mlndata.alerts

import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.util.Subcategories
import rx.Observable

/**
 * The content alerts: the articles of the app's push alert subcategory (type PUSH). Unless
 * [showWhenPushEnabled], none are given while push is on, as the user gets them as pushes.
 */
class ContentAlertService(
        private val contentRetriever: ContentRetriever,
        private val pushManager: PushManager,
        private val showWhenPushEnabled: Boolean
) {
    /** The newest alert, or null when there is none. */
    fun getLatestAlert(): Observable<Article?> {
        if (!showWhenPushEnabled && pushManager.isPushEnabled) return Observable.just(null)
        val isPush = Subcategories.getTypeFilter(SubcategoryType.PUSH)
        return contentRetriever.getCategories()
                .map { categories -> categories.flatMap { it.subcategories }.firstOrNull { isPush.call(it) } }
                .flatMap { subcategory -> subcategory?.let { contentRetriever.getArticles(it) } ?: Observable.just(emptyList<Article>()) }
                .map { articles -> articles.maxByOrNull { it.published.orEmpty() } }
    }
}

package com.obdaro.android.mln.session.events

import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.events.view.ArticleSetOpenEvent
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory

class EventFactory {
    fun createArticleSetOpenEvent(category: Category, subcategory: Subcategory): Event =
            ArticleSetOpenEvent(MobileLocalNews.getClock().instant(), category, subcategory)
}

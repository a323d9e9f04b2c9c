/*
 * Shows a titled list of one subcategory's articles on the home stream. NewsListPresenterFactory,
 * as a Preparable, fetches the articles and stores the first count of them in the data's articles
 * field. NewsListViewHolder later reads that field and inflates one row per article. The articles
 * field is the state shared between preparing and binding; until prepare has filled it, bind shows
 * an empty list under the title.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.ItemPresenter
import com.obdaro.android.mln.app.ui.stream.util.ItemViewHolder
import com.obdaro.android.mln.app.ui.stream.util.inflate
import com.obdaro.android.mln.app.ui.stream.util.loadUrl
import com.obdaro.android.mln.app.ui.stream.util.openContent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.homescreen.Widget
import com.newscycle.android.mln.kotlin.extensions.context
import com.newscycle.android.mln.streams.adapter.StreamData
import com.newscycle.android.mln.streams.adapter.preparable.Preparable
import rx.Completable

/** The top [count] articles of [subcategory] under [title]; with [featureFirst] the first is shown large. */
class NewsListData(val subcategory: Subcategory, val title: String?, val featureFirst: Boolean, val count: Int) : StreamData {
    /** Filled when the list is prepared. */
    var articles: List<Article> = emptyList()

    companion object {
        // The category's name becomes the title, not the subcategory's.
        @JvmStatic
        fun fromSubcategory(category: Category, subcategory: Subcategory, featureFirst: Boolean, count: Int) =
                NewsListData(subcategory, category.name, featureFirst, count)

        // The widget's title falls back to the subcategory name, and these lists never feature
        // their first article.
        @JvmStatic
        fun fromSubcategoryAndWidget(subcategory: Subcategory, widget: Widget.NewsListWidget) =
                NewsListData(subcategory, widget.title ?: subcategory.name, false, widget.articleCount)
    }
}

/** Loads each list's articles before it is shown. */
class NewsListPresenterFactory(private val contentRetriever: ContentRetriever) :
        ItemPresenter.Factory<NewsListData>(), Preparable<NewsListData> {
    /**
     * Takes only the first list the article stream emits and trims it to count, so 20 articles
     * with count 5 keep the first five. The Completable finishes once that list arrives. It fails
     * if getArticles errors, or if the stream ends without emitting.
     */
    override fun prepare(data: NewsListData): Completable =
            contentRetriever.getArticles(data.subcategory).first().doOnNext { data.articles = it.take(data.count) }.toCompletable()
}

/** A tap on an article opens it in the category viewer. */
class NewsListViewHolder(itemView: View) : ItemViewHolder<NewsListData>(itemView) {
    private val title: TextView = itemView.findViewById(R.id.news_list_title)
    private val items: LinearLayout = itemView.findViewById(R.id.news_list_items)

    override fun bind(data: NewsListData) {
        title.text = data.title
        // View holders are reused, so rows left from the previous data must go before new ones are
        // added.
        items.removeAllViews()
        data.articles.forEachIndexed { i, article ->
            val row = items.inflate(if (i == 0 && data.featureFirst) R.layout.home_news_list_featured else R.layout.home_news_list_item)
            row.findViewById<TextView>(R.id.news_item_title).text = article.title
            row.findViewById<ImageView>(R.id.news_item_image).loadUrl(article.imageUrl)
            row.setOnClickListener { context.openContent(article.clickAction.contentUri) }
            items.addView(row)
        }
    }
}

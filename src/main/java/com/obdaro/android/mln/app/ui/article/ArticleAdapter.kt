/*
 * Feeds article pages to a RecyclerView. setData stores the list and subcategory and builds ad
 * targeting from the matching category's name, and the ad cache is created when the adapter is
 * attached. Each bind receives the whole list and the position, so a page can name the next
 * article and scroll to related ones, along with the cache entry for the targeting.
 */
package com.obdaro.android.mln.app.ui.article

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory

/** One page per article of a subcategory; the pages share the subcategory's ads through an AdCache. */
class ArticleAdapter : RecyclerView.Adapter<HybridArticleViewHolder>() {

    private var articles: List<Article> = emptyList()
    private var subcategory: Subcategory? = null
    private var adTargeting: AdTargeting? = null
    private var adCache: AdCache? = null

    fun setData(articles: List<Article>, subcategory: Subcategory?) {
        this.articles = articles
        this.subcategory = subcategory
        // The categories are loaded by now, so this does not wait.
        val category = MobileLocalNews.getContentRetriever().categories.toBlocking().first()
            .firstOrNull { it.id == subcategory?.categoryId }
        adTargeting = AdTargeting(category?.name, subcategory?.name, MobileLocalNews.getDetectedLocation())
    }

    fun getArticle(position: Int): Article? = articles.getOrNull(position)

    override fun getItemCount() = articles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HybridArticleViewHolder(parent.context)

    override fun onBindViewHolder(holder: HybridArticleViewHolder, position: Int) {
        // Without a subcategory the holder is left unbound; ads are passed only when both the
        // targeting and the cache exist.
        holder.bind(articles, position, subcategory ?: return, adTargeting?.let { adCache?.get(it) })
    }

    override fun onViewRecycled(holder: HybridArticleViewHolder) = holder.unbind()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Without an ad module no cache is made, so pages get no ads.
        adCache = MobileLocalNews.getAdModule()?.let { AdCache(recyclerView.context, it.adManager, 4) }
    }
}

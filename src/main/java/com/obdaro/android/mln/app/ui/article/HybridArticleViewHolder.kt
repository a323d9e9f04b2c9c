/*
 * Binds one article to a reused page view. bind first clears whatever the previous article left,
 * then loads the HTML, adds a video controller when there is a video URL, fills the related rows
 * and next label, attaches the section's push topic and subscribes to the ads. unbind undoes each
 * of these: it removes inserted ad views, detaches the topic presenter and the controller, and
 * drops extra views from the web frame. Both the adapter, on recycle, and bind itself call unbind,
 * so one article's ads and controller do not stay on the next.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.NativeController
import com.obdaro.android.mln.app.ui.article.controllers.VideoController
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionPresenter
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.categoryviewer.CategoryViewerActivity
import com.obdaro.android.mln.categoryviewer.CustomWebViewHelper
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.databinding.ArticleViewGroupLayoutBinding
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.newscycle.android.mln.kotlin.extensions.allViews
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * One article page: its HTML content in the WebView (under the native video when there is one),
 * the push topic of its section, related articles, the next article's title and the ad slots.
 */
class HybridArticleViewHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}) {
    private val binding = ArticleViewGroupLayoutBinding.inflate(LayoutInflater.from(context), itemView as ViewGroup)
    // The web view's parent column. VideoController adds its frame to it, and unbind strips it of
    // everything except the web view.
    private val webFrame = binding.webView.parent as LinearLayout
    // Only three rows exist, so related articles after the third are not shown.
    private val relatedRows = listOf(binding.related1, binding.related2, binding.related3)
    private var topic: SubscriptionPresenter? = null
    // setData shows the topic name and then asks the presenter for the subscription state, using
    // the item's context.
    private val topper = object : SubscriptionPresenter.View {
        override fun setData(data: PushTopicData) {
            binding.subscriptionTopper.topicName.text = data.channelName
            topic?.getSubscriptionState(itemView.context)
        }

        override fun setSwitchState(enabled: Boolean) {
            binding.subscriptionTopper.deallyBop.isChecked = enabled
        }
    }
    // Every ad view inserted into the layout, tracked so that unbind can take it out again.
    private val adViews = ArrayList<View>()
    private var adLoad: Subscription? = null

    var controller: NativeController? = null
        private set

    init {
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            // With multiple windows supported, a page's request for a new window goes to the
            // chrome client instead of replacing the page.
            settings.setSupportMultipleWindows(true)
            webChromeClient = CustomWebViewHelper(webFrame, context, this)
            webViewClient = object : WebViewClient() {
                // Hides the cover and spinner that bind shows before loading.
                override fun onPageFinished(view: WebView, url: String?) = showLoading(false)

                // Links leave the page for the browser.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    // Returning true stops the WebView from loading the link itself.
                    return true
                }
            }
        }
        // After the click has toggled the switch, its checked state is sent as the desired
        // subscription; without a topic nothing happens.
        binding.subscriptionTopper.deallyBop.setOnClickListener {
            topic?.setDesiredSubscriptionState(itemView.context, binding.subscriptionTopper.deallyBop.isChecked)
        }
    }

    fun bind(articles: List<Article>, position: Int, subcategory: Subcategory, ads: AdCache.Entry?) {
        // Clears the previous article's ads, topic, controller and extra views before anything new
        // is added.
        unbind()
        val article = articles[position]
        val context = itemView.context
        showLoading(true)
        // Read on every bind, so a changed setting reaches reused pages.
        setFontSize(Persistence.getArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(context)))
        // The network service's base URL resolves relative links inside the content.
        binding.webView.loadDataWithBaseURL(MobileLocalNews.getNetworkService().baseUrl, article.content,
            "text/html", "utf-8", null)
        controller = article.videoUrl?.let { VideoController(webFrame, article) }

        binding.relatedArticle.isVisible = article.related.isNotEmpty()
        // Rows past the article's related count are hidden; each click listener captures its own
        // related article.
        relatedRows.forEachIndexed { i, row ->
            val related = article.related.getOrNull(i)
            row.root.isVisible = related != null
            row.relatedTitle.text = related?.title
            row.root.setOnClickListener { related?.let { openRelated(it, articles, subcategory) } }
        }
        // The last article has no next one, so the label is hidden.
        val next = articles.getOrNull(position + 1)
        binding.nextLabel.isVisible = next != null
        binding.nextLabel.text = next?.let { context.getString(R.string.article_next, it.title) }

        // The push topic of the article's section, when there is one.
        val pushTopic = MobileLocalNews.getPushModule()?.pushManager?.topics
            ?.firstOrNull { it.id == subcategory.id || it.id == subcategory.categoryId }
        binding.subscriptionTopper.root.isVisible = pushTopic != null
        // The first topic in list order whose id equals either the subcategory id or its category
        // id is used.
        topic = pushTopic?.let { SubscriptionPresenter(PushTopicData(PushType.NEWS, it.id, it.name)) }
        topic?.attachView(topper)

        // Ads are delivered on the main thread; an error is only logged, and the disclaimers stay
        // hidden as unbind left them.
        adLoad = ads?.loadAd()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ showAds(it) }, { Timber.w(it, "Article ads failed") })
    }

    // A related article in this list is scrolled to, any other one opens in its own viewer.
    private fun openRelated(related: Article, articles: List<Article>, subcategory: Subcategory) {
        val context = itemView.context
        val host = context as? ArticleStreamFragment.ArticleStreamFragmentActivity
        host?.fireRelatedClickMetric(subcategory, related.title)
        // Matched by guid, which gives -1 when the article is absent. For example, a match at
        // position 5 scrolls the host to page 5, while no match or a different host opens the
        // viewer instead.
        val index = articles.indexOfFirst { it.guid == related.guid }
        if (host != null && index >= 0) {
            host.scrollToArticle(index)
        } else {
            context.startActivity(CategoryViewerActivity.createIntent(context, related.clickAction.contentUri))
        }
    }

    private fun showAds(ads: AdCache.ArticleAds) {
        val context = itemView.context
        insertAd(binding.foldAdDisclaimer, ads.fold?.getView(context))
        insertAd(binding.footerAdDisclaimer, ads.footer?.getView(context))
        // All related ads go into one frame, and the bottom disclaimer shows only when there is at
        // least one.
        val related = ads.related?.getViews(context).orEmpty()
        binding.bottomAdDisclaimer.isVisible = related.isNotEmpty()
        related.forEach { binding.taboolaFrame.root.addView(it) }
        adViews += related
        (controller as? VideoController)?.adViewBits = listOfNotNull(ads.fold)
    }

    // The ad goes right below its disclaimer.
    private fun insertAd(disclaimer: View, ad: View?) {
        disclaimer.isVisible = ad != null
        ad ?: return
        val column = disclaimer.parent as ViewGroup
        // A disclaimer at child index 3 puts its ad at 4, which pushes later children down.
        column.addView(ad, column.indexOfChild(disclaimer) + 1)
        adViews += ad
    }

    private fun showLoading(loading: Boolean) {
        binding.contentCover.isVisible = loading
        binding.loadingSpinner.isVisible = loading
    }

    fun setVisibility(visible: Boolean) {
        // Pausing also makes the video controller stop playback.
        if (visible) binding.webView.onResume() else binding.webView.onPause()
        controller?.setVisibility(visible)
    }

    fun setFontSize(sizeIndex: Int) {
        // Out-of-range indexes are clamped: 7 becomes 4 (zoom 140) and -1 becomes 0 (zoom 80).
        binding.webView.settings.textZoom = FONT_ZOOM[sizeIndex.coerceIn(FONT_ZOOM.indices)]
    }

    fun unbind() {
        adLoad?.unsubscribe()
        adLoad = null
        // Each ad view is removed from whatever parent holds it now.
        adViews.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        adViews.clear()
        listOf(binding.foldAdDisclaimer, binding.footerAdDisclaimer, binding.bottomAdDisclaimer).forEach { it.isVisible = false }
        topic?.detach()
        topic = null
        controller?.unbind()
        controller = null
        // Closes a window the page opened.
        webFrame.allViews().filter { it !== binding.webView }.forEach { webFrame.removeView(it) }
        binding.webView.isVisible = true
    }

    companion object {
        /** WebView text zoom (percent) of each font size index. */
        private val FONT_ZOOM = intArrayOf(80, 90, 100, 120, 140)
    }
}

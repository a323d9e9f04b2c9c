/*
 * Hosts an ArticleStreamFragment for the content an MlnUri names and relays the stream's
 * callbacks. A change of the current article sets the title, triggers the paywall check and logs a
 * metric. Related clicks become session events, and meter status shows as a toast. The activity
 * also serves a FullscreenManagerService through getSystemService, so fragments can find it from
 * their context, and it lets the stream fragment handle back first.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.ArticleStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.RelatedArticleClickEvent
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterStatus
import timber.log.Timber

/**
 * Shows the content an MlnUri names in an ArticleStreamFragment. R.id.container also takes the
 * fullscreen video fragments, and the activity's FullscreenManagerService is reached through
 * getSystemService.
 */
class CategoryViewerActivity : AppCompatActivity(), ArticleStreamFragment.ArticleStreamFragmentActivity,
    PlayerActivity {

    /**
     * Lazy, so the service is made on its first lookup and then shared by every caller in this
     * activity.
     */
    private val fullscreenManager by lazy { FullscreenManagerService(this) }

    /**
     * Found by tag on each access, so it also finds a fragment the manager restored after
     * recreation; it is null before the fragment is added.
     */
    private val streamFragment
        get() = supportFragmentManager.findFragmentByTag(STREAM_TAG) as? ArticleStreamFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            // The cast fails when the intent lacks the extra, so start this activity with
            // createIntent.
            val uri = intent.getSerializableExtra(EXTRA_URI) as MlnUri
            supportFragmentManager.beginTransaction()
                .add(R.id.container, ArticleStreamFragment.newInstance(uri, ExoUtils.getAutoPlay(this)), STREAM_TAG)
                .commit()
        }
    }

    /**
     * FullscreenManagerService.Util.getService relies on this override to find the service from a
     * context.
     */
    override fun getSystemService(name: String): Any? =
        if (name == FullscreenManagerService.SERVICE) fullscreenManager else super.getSystemService(name)

    // The stream fragment sees back first, to close a fullscreen video.
    override fun onBackPressed() {
        // A null fragment or a false result means back was not consumed, so the activity handles
        // it.
        if (streamFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun showFullscreenVideo() {
        streamFragment?.launchFullscreen(false)
    }

    override fun showMeterStatus(result: PaywallResponse.Result, meterStatus: MeterStatus) {
        // Only the meter status is shown, whatever the result; the string takes the remaining
        // count, then the limit.
        Toast.makeText(this, getString(R.string.article_meter_status, meterStatus.remaining, meterStatus.limit),
            Toast.LENGTH_SHORT).show()
    }

    override fun checkPaywall(title: String) {
        streamFragment?.checkPaywall(title)
    }

    override fun scrollToArticle(index: Int) {
        streamFragment?.scrollToArticle(index)
    }

    override fun setCurrentArticle(article: Article) {
        // Ignored until the stream fragment exists.
        val fragment = streamFragment ?: return
        title = fragment.subcategory?.name
        checkPaywall(article.guid)
        // The metric is skipped when the fragment has no category.
        fragment.category?.let { fireArticleMetric(it, fragment.subcategory, article) }
    }

    override fun fireArticleMetric(category: Category, subcategory: Subcategory, article: Article) {
        Timber.d("Article shown: %s/%s/%s", category.name, subcategory.name, article.title)
    }

    override fun fireRelatedClickMetric(subcategory: Subcategory, articleTitle: String) {
        MLNSession.getExistingInstance(this)
            .recordEvent(RelatedArticleClickEvent(MobileLocalNews.getClock().instant(), subcategory, articleTitle))
    }

    companion object {
        private const val EXTRA_URI = "CategoryViewerActivity.EXTRA_URI"
        private const val STREAM_TAG = "ArticleStreamFragment"

        @JvmStatic
        fun createIntent(context: Context, uri: MlnUri): Intent =
            Intent(context, CategoryViewerActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}

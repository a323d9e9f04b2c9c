/*
 * Caches, per targeting key, one combined request for an article's fold, footer and related ads,
 * and starts it when the entry is created. create merges the three mediator requests into a single
 * ArticleAds held by an Entry. loadAd later replays that result. When an entry leaves the cache,
 * clear drops the request and destroys its ads unless loadAd was called.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.util.LruCache

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.newscycle.android.mln.kotlin.extensions.WeakRef

import rx.Observable
import rx.Single
import rx.observables.ConnectableObservable
import rx.subscriptions.CompositeSubscription

class AdCache(context: Context,
              private val adManager: AdManager,
              maxItems: Int) : LruCache<AdTargeting, AdCache.Entry>(maxItems) {

    /**
     * The context is held weakly. Once it is gone, create returns null and the lookup yields
     * nothing.
     */
    private val contextRef by WeakRef(context)

    data class ArticleAds(val fold: AdResponse.Mixed? = null,
            val footer: AdResponse.Mixed? = null,
            val related: AdResponse.Related? = null)

    private sealed class ArticlePlacements {
        class Fold(val ad: AdResponse.Mixed) : ArticlePlacements()
        class Footer(val ad: AdResponse.Mixed) : ArticlePlacements()
        class Related(val ad: AdResponse.Related) : ArticlePlacements()
    }

    class Entry(adRequest: Observable<ArticleAds>) {
        private var adResponse: ArticleAds? = null
        /**
         * replay(1) together with the immediate connect makes the request run at construction, and
         * a later subscriber still gets the finished value.
         */
        private val hotRequest: ConnectableObservable<ArticleAds> = adRequest
                .doOnNext { adResponse = it }
                .replay(1)
        private val connectSubscription = CompositeSubscription(hotRequest.connect())
        private var isClaimed = false

        fun loadAd(): Single<ArticleAds> {
            if (connectSubscription.isUnsubscribed) {
                throw IllegalStateException("Unable to load ad from cleared entry")
            }
            // Marks the ads as handed out, so clear leaves destroying them to the caller.
            isClaimed = true
            return hotRequest
                    .asObservable()
                    .toSingle()
        }

        internal fun clear() {
            connectSubscription.unsubscribe()
            if (!isClaimed) {
                adResponse?.fold?.onDestroy()
                adResponse?.footer?.onDestroy()
                adResponse?.related?.onDestroy()
            }
            adResponse = null
        }
    }

    override fun create(key: AdTargeting): Entry? {
        val context = contextRef ?: return null

        // Each emission replaces only its own slot in a copy of the accumulated ArticleAds. Fold
        // then related gives one value with footer null. scan emits the empty seed first, so last
        // has a value even if no mediator emits.
        return Observable.merge(
                adManager.createFoldMediator(ContextId.ARTICLE, key)
                        .request(context)
                        .map { ArticlePlacements.Fold(it) },
                adManager.createFooterMediator(ContextId.ARTICLE, key)
                        .request(context)
                        .map { ArticlePlacements.Footer(it) },
                adManager.createRelatedMediator(ContextId.ARTICLE, key)
                        .request(context)
                        .map { ArticlePlacements.Related(it) }
        )
                .scan(ArticleAds()) { articleAds, placement ->
                    when (placement) {
                        is ArticlePlacements.Fold -> articleAds.copy(fold = placement.ad)
                        is ArticlePlacements.Footer -> articleAds.copy(footer = placement.ad)
                        is ArticlePlacements.Related -> articleAds.copy(related = placement.ad)
                    }
                }
                .last()
                .let { Entry(it) }
    }

    override fun entryRemoved(evicted: Boolean, key: AdTargeting, oldValue: Entry, newValue: Entry?) {
        // Runs whenever an entry is evicted, removed or replaced.
        oldValue.clear()
    }
}

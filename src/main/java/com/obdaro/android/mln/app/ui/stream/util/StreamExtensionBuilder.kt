/*
 * Assembles the home screen's StreamAdapter extensions. Each public method registers one data type
 * with the presenter factory and view holder factory that show it, and returns the builder so
 * calls chain. createExtensions hands out a copy in registration order. The two alert kinds share
 * one view holder factory but differ in where dismissals are kept: content alerts store the
 * dismissed id in SharedPreferences across launches, while live tiles keep ids in a set that lasts
 * only as long as the process.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.content.SharedPreferences
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.stream.NativeBoxAdData
import com.obdaro.android.mln.ads.stream.NativeBoxAdPresenter
import com.obdaro.android.mln.ads.stream.NativeBoxAdViewHolder
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.app.ui.stream.data.AlertPresenter
import com.obdaro.android.mln.app.ui.stream.data.AlertViewHolder
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileViewHolder
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.HomeAlert
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListPresenterFactory
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.databinding.UpdateCategoryTileBinding
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerData
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerViewHolder
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.obdaro.android.mln.weather.homescreen.WeatherTilePresenterFactory
import com.obdaro.android.mln.weather.homescreen.WeatherTileViewHolder
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.channels.WeatherManager
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.newscycle.android.mln.streams.adapter.ListPresenter
import com.newscycle.android.mln.streams.adapter.PresentableViewHolder
import com.newscycle.android.mln.streams.adapter.StreamAdapter
import com.newscycle.android.mln.streams.adapter.ViewHolderFactory
import rx.Observable

/**
 * Holds a single id, so each dismissal replaces the previous one and only the last dismissed
 * content alert stays hidden.
 */
private const val KEY_DISMISSED_CONTENT_ALERT = "home_dismissed_content_alert"

/** Live tiles dismissed in this run of the app. */
private val dismissedLiveTiles = HashSet<String>()

/** The home screen's extensions, in the order added (the first that takes an item shows it). */
class StreamExtensionBuilder {
    // Filled by add in call order and copied out by createExtensions.
    private val extensions = ArrayList<StreamAdapter.Extension>()
    // Shared by the content alert and live tile extensions, which both use the home_alert layout.
    private val alertViewHolders = LayoutViewHolderFactory(AlertViewHolder::class.java, R.layout.home_alert, ::AlertViewHolder)

    // The type parameters tie the data, view and presenter together, so a view holder factory
    // whose holders do not match the presenter's view will not compile.
    private fun <D, V, P : ListPresenter<V>> add(
            dataClass: Class<D>,
            presenterFactory: StreamAdapter.PresenterFactory<D, V, P>,
            viewHolderFactory: ViewHolderFactory<out PresentableViewHolder<V, P>>
    ) = apply { extensions += StreamAdapter.Extension.create(dataClass, presenterFactory, viewHolderFactory) }

    // Category tiles need no preparation; the plain ItemPresenter passes each tile straight to
    // bind.
    fun categoryTile() = add(CategoryTileData::class.java, ItemPresenter.Factory<CategoryTileData>(),
            LayoutViewHolderFactory(CategoryTileViewHolder::class.java, R.layout.update_category_tile) {
                CategoryTileViewHolder(UpdateCategoryTileBinding.bind(it))
            })

    fun scrollableCell() = add(ScrollableData::class.java, ItemPresenter.Factory<ScrollableData>(),
            LayoutViewHolderFactory(ScrollableCellViewHolder::class.java, R.layout.home_scrollable_cell, ::ScrollableCellViewHolder))

    /** The newest content alert, until dismissed (remembered in [prefs]). */
    fun contentAlert(service: ContentAlertService, refresh: Observable<String>, prefs: SharedPreferences) =
            add(ContentAlertStreamData::class.java, AlertPresenter.Factory<ContentAlertStreamData>(refresh, {
                // A null article becomes a null HomeAlert. The alert's id is the article guid,
                // which is what the dismissal check compares.
                service.getLatestAlert().map { article ->
                    article?.let { HomeAlert(it.guid, R.string.home_content_alert_label, it.title, it.summary, it.clickAction?.contentUri) }
                }
            }, { prefs.getString(KEY_DISMISSED_CONTENT_ALERT, null) == it.id }, {
                // apply writes asynchronously. Because the check above compares ids, a later alert
                // with another guid shows again.
                prefs.edit().putString(KEY_DISMISSED_CONTENT_ALERT, it.id).apply()
            }), alertViewHolders)

    /** The current live tile, until dismissed in this run of the app. */
    fun liveTileAlert(service: AppAlertService, refresh: Observable<String>) =
            add(LiveTileStreamData::class.java, AlertPresenter.Factory<LiveTileStreamData>(refresh, {
                // The tile's uri string is parsed only when present; otherwise the alert has no
                // link.
                service.getLiveTile().map { tile ->
                    tile?.let { HomeAlert(it.id, R.string.home_live_tile_label, it.title, it.message, it.uri?.let(MlnNavUri::parseUri)) }
                }
            }, { it.id in dismissedLiveTiles }, { dismissedLiveTiles += it.id }), alertViewHolders)

    fun weatherTile(weatherModule: WeatherModule, weatherManager: WeatherManager) =
            add(WeatherStreamData::class.java, WeatherTilePresenterFactory(weatherModule, weatherManager),
                    LayoutViewHolderFactory(WeatherTileViewHolder::class.java, R.layout.home_weather_tile, ::WeatherTileViewHolder))

    // Uses NewsListPresenterFactory rather than ItemPresenter.Factory, so each list's articles are
    // loaded by prepare before it is bound.
    fun newsList(contentRetriever: ContentRetriever) =
            add(NewsListData::class.java, NewsListPresenterFactory(contentRetriever),
                    LayoutViewHolderFactory(NewsListViewHolder::class.java, R.layout.home_news_list, ::NewsListViewHolder))

    fun homescreenBoxAd() = add(NativeBoxAdData::class.java, NativeBoxAdPresenter.Factory(), NativeBoxAdViewHolder.Factory())

    fun homeScreenDivider() = add(HomeScreenDividerData::class.java, ItemPresenter.Factory<HomeScreenDividerData>(),
            LayoutViewHolderFactory(HomeScreenDividerViewHolder::class.java, R.layout.home_screen_divider, ::HomeScreenDividerViewHolder))

    // Returns a copy, so later calls to add do not change a list already handed to an adapter.
    fun createExtensions(): List<StreamAdapter.Extension> = extensions.toList()
}

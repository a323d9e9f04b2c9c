/*
 * Builds the home screen's RecyclerView feed and keeps it in step with alerts and subscription
 * updates. onCreateView sets up a wrapping Flexbox layout and the stream adapter, then creates the
 * alert entries and fires a first alert refresh. onViewCreated then builds the list in order:
 * category tiles, then an optional native ad, then optional weather, then the subscription
 * section, with dividers around each block. The mutable contentList is the working copy, and every
 * change re-sends an immutable copy of it to the adapter. subscriptionPos carries the subscription
 * section's index from the first build into later live updates.
 */
package com.obdaro.android.mln.features.homescreen.views.fragments

import android.app.Activity
import android.graphics.Insets
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowMetrics
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.homescreen.usecases.GetWeatherUriUseCase
import com.obdaro.android.mln.features.homescreen.viewmodel.HomeScreenViewModel
import com.obdaro.android.mln.features.homescreen.views.presenters.HomeScreenDividerData
import com.obdaro.android.mln.features.homescreen.views.utils.listeners.RefreshAlertsListener
import com.obdaro.android.mln.utils.extensions.insertOrAppend
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.obdaro.android.tools.rx.RxBus
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.newscycle.android.mln.streams.adapter.StreamData
import com.newscycle.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import kotlin.math.roundToInt

/**
 * Index where the ad block starts: a divider at 3, the ad at 4 and a divider at 5.
 */
private const val kAdsPosition = 3

class HighlighterFragment : Fragment(), RefreshAlertsListener {

    private val kTag = HighlighterFragment::class.java.simpleName
    /**
     * The two alert IDs are derived from the class's simple name.
     */
    private val kContentAlertId = "$kTag.CONTENT_ALERT_ID"
    private val kLiveTileAlertId = "$kTag.LIVE_TILE_ALERT_ID"

    private val viewModel by activityViewModels<HomeScreenViewModel>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PreparingStreamDataAdapter
    private lateinit var streamDataRemover: StreamData.Remover
    private lateinit var contentAlertData: ContentAlertStreamData
    private lateinit var liveTileAlertData: LiveTileStreamData
    /**
     * Assigned in onViewCreated, so removeData and insertAlerts must not run before it, or the
     * lateinit access throws.
     */
    private lateinit var contentList: MutableList<StreamData>
    /**
     * Never reassigned in the shown code, so the ad is always asked for its wide-screen stream
     * data.
     */
    private var useWideScreenLayout = true
    private var refreshAlertsBus: RxBus<String>? = null
    /**
     * Set during the initial build and reused by updateSubscriptionsSection whenever no previous
     * section exists to take a position from.
     */
    private var subscriptionPos = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_featured_stories, container, false)
        recyclerView = view.findViewById(R.id.featured_list_recycler_view)
        recyclerView.layoutManager = FlexboxLayoutManager(context).apply {
            flexWrap = FlexWrap.WRAP
        }
        // createAdapter must run before refreshAlerts, because it creates refreshAlertsBus, which
        // refreshAlerts dereferences with !!.
        adapter = createAdapter()
        recyclerView.adapter = adapter

        viewModel.setRefreshAlertsListener(this)
        refreshAlerts()

        streamDataRemover = StreamData.Remover { data -> removeData(data) }
        contentAlertData = ContentAlertStreamData(streamDataRemover, kContentAlertId, MlnJumpUri(SubcategoryType.PUSH))
        liveTileAlertData = LiveTileStreamData(streamDataRemover, kLiveTileAlertId)

        return view
    }

    private fun removeData(data: StreamData) {
        contentList.remove(data)
        // The adapter gets a snapshot copy, so changes to contentList only show after setData is
        // called again.
        adapter.setData(ImmutableList.copyOf(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    private fun generateContentList(): MutableList<StreamData> {
        val categories = viewModel.categoryList
        val widgets = ArrayList<StreamData>()
        // With no categories the feed stays empty: no ad, weather or subscription section, and no
        // subscription observer is registered.
        if (categories.isEmpty()) return widgets

        getContentData(widgets, categories)
        val adData = Optional.fromNullable(MobileLocalNews.getAdModule().frontPageNativeAd)
        // Returns 3 when no ad is available and 6 when the three-item ad block was inserted.
        var nextIndex = configureAds(adData, widgets)

        // True only when no ad was placed, so weather then needs its own top divider. Example: no
        // ad and weather shown gives a divider at 3, weather at 4, a divider at 5, and nextIndex
        // becomes 6. With an ad, weather goes at 6, its divider at 7, and nextIndex becomes 8.
        val isWeatherPosZeroOrFirst = nextIndex <= kAdsPosition
        nextIndex = configureWeather(viewModel.getWeatherVisibility(context!!), GetWeatherUriUseCase.getCurrentWeatherUri(categories), widgets, nextIndex, isWeatherPosZeroOrFirst)

        // False only when neither ad nor weather was added (nextIndex still 3). The subscription
        // section then opens with its own top-margin divider.
        val isContentAdded = nextIndex > kAdsPosition
        val subscriptionData = viewModel.getSubscriptionData(context!!)
        if (viewModel.isWeatherVisible) {
            // Skips three items past the weather block when the list is long enough. Example:
            // nextIndex 8 and 20 widgets gives 11; with 10 widgets it gives 9.
            subscriptionPos = if (widgets.size <= nextIndex + 3) nextIndex + 1 else nextIndex + 3
        } else {
            subscriptionPos = nextIndex
        }
        if (subscriptionData != null && subscriptionData.dataList.isNotEmpty()) {
            if (!isContentAdded) {
                addDivider(widgets, subscriptionPos, true)
                subscriptionPos++
            }
            widgets.insertOrAppend(subscriptionData, subscriptionPos)
            addDivider(widgets, subscriptionPos + 1)
        }

        // Live subscription changes are applied later through updateSubscriptionsSection, against
        // contentList rather than this local list.
        viewModel.subscriptionsData.observe(viewLifecycleOwner) {
            updateSubscriptionsSection(it)
        }
        return widgets
    }

    private fun configureAds(adData: Optional<AdResponse.Stream>, widgets: ArrayList<StreamData>): Int {
        // Insert the native box ad between two dividers at kAdsPosition
        val nextIndex = kAdsPosition
        if (!adData.isPresent) return nextIndex
        addDivider(widgets, nextIndex, true)
        widgets.insertOrAppend(adData.get().getStreamData(useWideScreenLayout), nextIndex + 1)
        addDivider(widgets, nextIndex + 2)
        return kAdsPosition + 3
    }

    private fun updateSubscriptionsSection(subscriptionData: ScrollableData?) {
        // The first ScrollableData in the list is taken as the current subscription section.
        val removedSection: ScrollableData? = contentList.firstNotNullOfOrNull { (it as? ScrollableData) }
        val subscriptionsVisible = viewModel.refreshSubscriptionVisibility(context!!)
        if (removedSection == null && subscriptionData == null) return
        // Nothing changes when the same section is already shown and subscriptions are still
        // visible.
        if (removedSection != null && subscriptionData == removedSection && subscriptionsVisible) return

        if (removedSection != null) {
            // Remembers where the old section sat so that a new one replaces it in place.
            subscriptionPos = contentList.indexOf(removedSection)
            contentList.remove(removedSection)
        }

        if (subscriptionData != null && subscriptionsVisible) {
            // If subscriptions are hidden, the old section is only removed. Unlike removeData, no
            // notifyDataSetChanged follows setData here.
            contentList.insertOrAppend(subscriptionData, subscriptionPos)
        }
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    private fun configureWeather(showWeather: Boolean, wxUri: MlnUri, widgets: ArrayList<StreamData>, pos: Int, hasTopDivider: Boolean): Int {
        if (!showWeather) return pos
        var position = pos
        if (hasTopDivider) {
            // add top divider
            addDivider(widgets, position, true)
            position++
        }

        // insert weather ui-element
        val weatherData = WeatherStreamData(wxUri, null, null)
        widgets.insertOrAppend(weatherData, position)

        // add bottom divider
        addDivider(widgets, ++position)

        // Points just past the bottom divider, where the next section begins.
        return position + 1
    }

    private fun createAdapter(): PreparingStreamDataAdapter {
        val contentRetriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val contentAlertService = ContentAlertService(contentRetriever, pushModule.pushManager, true)
        val liveTileUrl = settingRetriever.getSettingForKey("LIVE_TILE_URL").orNull()
        val appAlertService = AppAlertService(MobileLocalNews.getNetworkService(), liveTileUrl)

        // This bus feeds both the content-alert and live-tile extensions below, so a single send
        // reaches both.
        refreshAlertsBus = RxBus.publishBus<String>("Alert refresh bus")

        // Fails fast when the fragment is detached, since shared preferences need a Context.
        val attachedContext = context ?: throw IllegalStateException("Unable to create adapter for home screen if not already attached to activity")
        val sharedPreferences = MobileLocalNews.getSharedPreferences(attachedContext)

        val extensions = StreamExtensionBuilder()
            .categoryTile()
            .scrollableCell()
            .contentAlert(contentAlertService, refreshAlertsBus!!.asObservable(), sharedPreferences)
            .liveTileAlert(appAlertService, refreshAlertsBus!!.asObservable())
            .weatherTile(weatherModule, pushModule.pushManager.weatherManager)
            .newsList(contentRetriever)
            .homescreenBoxAd()
            .homeScreenDivider()
            .createExtensions()

        return PreparingStreamDataAdapter(extensions)
    }

    override fun refreshAlerts() {
        // Broadcasts a refresh to every alert extension subscribed to the bus.
        refreshAlertsBus!!.send("refresh")
    }

    /**
     * Keeps the content alert at index 0 and the live-tile alert at index 1, adding only the ones
     * that are missing. The adapter is only reset when something was actually added.
     */
    override fun insertAlerts() {
        var dataSetChanged = false
        if (!contentList.contains(contentAlertData)) {
            dataSetChanged = true
            contentList.add(0, contentAlertData)
        }
        if (!contentList.contains(liveTileAlertData)) {
            dataSetChanged = true
            contentList.add(1, liveTileAlertData)
        }
        if (dataSetChanged) {
            adapter.setData(ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    private fun getContentData(result: ArrayList<StreamData>, categories: List<Category>) {
        val screenWidth = getScreenWidth(activity!!)
        val halfScreenWidth = screenWidth / 2
        // The first category always gets a full-width tile.
        result.add(CategoryTileData.fromCategory(categories.first(), screenWidth, true, 0))
        if (categories.size == 1) return

        // middle tiles take half the width each
        for (i in 1 until categories.size - 1) {
            result.add(
                CategoryTileData.fromCategory(
                    categories[i],
                    halfScreenWidth,
                    false,
                    if (i % 2 == 0) 2 else 1
                )
            )
        }
        // The last tile completes the half-width pairs. With an even count the middle tiles
        // already pair up, so the last one spans the full width. Example: 5 categories gives three
        // middle halves plus this half-width tile with 2, while 4 categories gives two middle
        // halves plus a full-width last tile.
        result.add(
            CategoryTileData.fromCategory(
                categories.last(),
                if (categories.size % 2 == 0) screenWidth else halfScreenWidth,
                categories.size % 2 == 0,
                if (categories.size % 2 == 0) 0 else 2
            )
        )
    }

    /**
     * Returns the width of the screen in pixels.
     */
    private fun getScreenWidth(activity: Activity): Int {
        // On API 30 and above, the width is the window bounds minus the left and right system-bar
        // insets, counted even while the bars are hidden.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics: WindowMetrics = activity.windowManager.currentWindowMetrics

            // Gets all excluding insets
            val windowInsets = metrics.windowInsets
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val insetsWidth: Int = insets.right + insets.left
            val bounds = metrics.bounds
            bounds.width() - insetsWidth

        } else { //use deprecated method for backwards compatibility
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            // Older devices report the display width without subtracting any insets.
            metrics.widthPixels
        }
    }

    private fun addDivider(
        buildList: ArrayList<StreamData>,
        position: Int,
        hasTopMargin: Boolean = false
    ){
        // The dimension resource is rounded to whole pixels; dividers without a top margin get 0.
        val topMargin = if (hasTopMargin) resources.getDimension(R.dimen.home_screen_card_top_margin).roundToInt() else 0
        buildList.insertOrAppend(HomeScreenDividerData(true, topMargin), position)
    }
}

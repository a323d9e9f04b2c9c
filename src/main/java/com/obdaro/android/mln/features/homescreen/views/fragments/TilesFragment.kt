/*
 * Builds the home screen's tile grid: a RecyclerView with a wrapping FlexboxLayoutManager shows
 * category tiles, then an optional native ad block, a weather tile and a subscriptions row, each
 * framed by divider items, with two alert cells at the top. onCreateView must run first, because
 * it creates the adapter, the alert refresh bus and both alert items. onViewCreated then builds
 * contentList, which removeData, insertAlerts and updateSubscriptionsSection later edit in place.
 * After each edit the adapter gets a fresh ImmutableList copy, so it never holds the mutable list
 * itself.
 */
package com.obdaro.android.mln.features.homescreen.views.fragments

import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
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
 * This is the index where the home screen ad block starts. configureWeather compares against it
 * too.
 */
private const val kAdsPosition = 4

/**
 * As the view model's RefreshAlertsListener, refreshAlerts sends a refresh signal to the alert
 * cells and insertAlerts places those cells at the top of the list.
 */
class TilesFragment : Fragment(), RefreshAlertsListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PreparingStreamDataAdapter
    /**
     * Assigned only in onViewCreated, so any method that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentList: MutableList<StreamData>
    private lateinit var contentAlertData: ContentAlertStreamData
    private lateinit var liveTileAlertData: LiveTileStreamData
    private val kTag = "TilesFragment"
    private val kLiveTileAlertId = kTag + ".LIVE_TILE_ALERT_ID"
    private val kContentAlertId = kTag + ".CONTENT_ALERT_ID"
    private lateinit var streamDataRemover: StreamData.Remover
    /**
     * Assigned in createAdapter, and both alert extensions observe it, so one send reaches both.
     */
    private var refreshAlertsBus: RxBus<String>? = null
    /**
     * Slot for the subscriptions row, set by generateContentList and moved by
     * updateSubscriptionsSection to the index where the old row was last found, so a replacement
     * row returns to the same place.
     */
    private var subscriptionPos = 0

    private val viewModel by activityViewModels<HomeScreenViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_tiles, container, false)
        recyclerView = root.findViewById(R.id.fragment_tiles_recycler_view)

        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexWrap = FlexWrap.WRAP
        recyclerView.layoutManager = layoutManager
        adapter = createAdapter()
        recyclerView.adapter = adapter

        // refreshAlerts depends on refreshAlertsBus, which createAdapter has just assigned;
        // reversing these steps would hit the !! while the bus is still null.
        viewModel.setRefreshAlertsListener(this)
        refreshAlerts()

        // Passed to both alert items so that a cell can take itself out of the list through
        // removeData.
        streamDataRemover = StreamData.Remover { data: StreamData ->
            removeData(data)
        }

        val uri = MlnJumpUri(SubcategoryType.PUSH)
        contentAlertData =
            ContentAlertStreamData(streamDataRemover, kContentAlertId, uri)
        liveTileAlertData =
            LiveTileStreamData(streamDataRemover, kLiveTileAlertId)
        return root
    }

    /**
     * Removes by equality, then sends a new copy and a full change notification; if the item is
     * absent the list stays as it was but is still redrawn.
     */
    private fun removeData(data: StreamData) {
        contentList.remove(data)
        adapter.setData(ImmutableList.copyOf(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    /**
     * Example with 6 categories, an ad and visible weather: the ad block takes indexes 4 to 6, the
     * weather tile goes to 7 and its divider to 8, and 8 is returned. The list then holds 11
     * items, and 11 <= 8 + 3, so the subscriptions block starts at 9.
     */
    private fun generateContentList(): MutableList<StreamData> {
        val categories = viewModel.getCategoryList()
        val buildList = ArrayList<StreamData>()

        // An empty category list sets up no ad, weather, subscriptions or observer, and keeps
        // getContentData from calling last() on an empty list.
        if (categories.isEmpty()) {
            return buildList
        }

        getContentData(buildList, categories)

        val nativeBoxAd: Optional<AdResponse.Stream> = Optional.fromNullable(
            MobileLocalNews.getAdModule().frontPageNativeAd
        )
        // Adding 3 moves past the divider, ad and divider that configureAds put at 4, 5 and 6.
        var weatherPosition = if (configureAds(nativeBoxAd, buildList)) {
            kAdsPosition + 3
        } else {
            kAdsPosition
        }

        weatherPosition = configureWeather(
            viewModel.getWeatherVisibility(requireContext()),
            GetWeatherUriUseCase.getCurrentWeatherUri(
                categories
            ), buildList, weatherPosition
        )

        val subscriptionData: ScrollableData? =
            viewModel.getSubscriptionData(requireContext())

        // Subscriptions go three items below the weather tile, or right after it when the list is too short
        if (viewModel.isWeatherVisible()) {
            if (buildList.size <= weatherPosition + 3) {
                weatherPosition++
            } else {
                weatherPosition += 3
            }
        }
        // If neither weather check adds anything, subscriptions take the slot weather would have
        // used: 7 after an ad block, 4 without one.
        subscriptionPos = weatherPosition

        // A null or empty row adds nothing here, but subscriptionPos keeps the computed slot for
        // later updates.
        if (subscriptionData != null && subscriptionData.dataList.isNotEmpty()) {
            addDivider(buildList, subscriptionPos, true)
            insertOrAppend(buildList, subscriptionData, subscriptionPos + 1)
            addDivider(buildList, subscriptionPos + 2)
        }

        // Later updates are applied to contentList, not to this buildList.
        viewModel.getSubscriptionsData().observe(viewLifecycleOwner) { data ->
            updateSubscriptionsSection(data)
        }

        return buildList
    }

    private fun configureAds(
        nativeBoxAd: Optional<AdResponse.Stream>,
        buildList: ArrayList<StreamData>
    ): Boolean {
        if (!nativeBoxAd.isPresent) return false

        val streamData = nativeBoxAd.get().getStreamData(true)

        addDivider(buildList, kAdsPosition, true)
        insertOrAppend(buildList, streamData, kAdsPosition + 1)
        addDivider(buildList, kAdsPosition + 2)

        return true
    }

    /**
     * Finds the current row as the first ScrollableData. It returns early when both the old and
     * new rows are absent, or when the new row equals the shown one and subscriptions are visible.
     * Otherwise it removes the old row, stores its index and inserts the new row there only if it
     * is non-null and visible.
     */
    private fun updateSubscriptionsSection(subscriptionData: ScrollableData?) {
        val existingSubscriptionData =
            contentList.firstOrNull { data -> data is ScrollableData } as? ScrollableData

        // This is read before the early return, so a visibility change with unchanged data still
        // removes the row.
        val subscriptionsVisible =
            viewModel.refreshSubscriptionVisibility(requireContext())

        if ((existingSubscriptionData == null && subscriptionData == null) ||
            (subscriptionData != null && subscriptionData == existingSubscriptionData && subscriptionsVisible)
        ) {
            return
        }

        if (existingSubscriptionData != null) {
            subscriptionPos = contentList.indexOf(existingSubscriptionData)
            contentList.remove(existingSubscriptionData)
        }

        if (subscriptionData != null && subscriptionsVisible) {
            insertOrAppend(contentList, subscriptionData, subscriptionPos)
        }
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    /**
     * Returns the index of the weather divider, which the caller uses to place subscriptions; with
     * showWeather false the given index comes back unchanged.
     */
    private fun configureWeather(
        showWeather: Boolean,
        wxUri: MlnUri,
        buildList: ArrayList<StreamData>,
        weatherPos: Int
    ): Int {
        var weatherPosition = weatherPos

        if (!showWeather) {
            return weatherPosition
        }

        // kAdsPosition means no ad block was added, so weather gets its own top-margin divider.
        // Weather then sits at 5, its divider at 6, and 6 is returned.
        if (weatherPosition == kAdsPosition) {
            addDivider(buildList, weatherPosition, true)
            weatherPosition++
        }

        val weatherTile = WeatherStreamData(wxUri, null, null)
        insertOrAppend(buildList, weatherTile, weatherPosition)
        addDivider(buildList, weatherPosition + 1)
        weatherPosition++

        return weatherPosition
    }

    /**
     * The top margin is a dimension in pixels, rounded to an Int; without it the divider's padding
     * is 0.
     */
    private fun addDivider(
        buildList: ArrayList<StreamData>,
        position: Int,
        hasTopMargin: Boolean = false
    ) {
        val topPadding = if (hasTopMargin) {
            resources
                .getDimension(R.dimen.home_screen_card_top_margin)
                .roundToInt()
        } else {
            0
        }
        insertOrAppend(buildList, HomeScreenDividerData(true, topPadding), position)
    }

    /**
     * checkNotNull throws IllegalStateException if the fragment has no context, so this must run
     * while it is attached. It also assigns refreshAlertsBus. If the LIVE_TILE_URL setting is
     * absent, orNull passes null to AppAlertService.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val contentRetriever =
            MobileLocalNews.getContentRetriever()
        val settingRetriever =
            MobileLocalNews.getSettingRetriever()
        val weatherModule =
            MobileLocalNews.getWeatherModule()
        val pushModule =
            MobileLocalNews.getPushModule()
        val pushManager = pushModule.pushManager
        val contentAlertService = ContentAlertService(contentRetriever, pushManager, true)
        val liveTileAlertUrl = settingRetriever.getSettingForKey("LIVE_TILE_URL")
            .orNull()
        val liveTileAlertService =
            AppAlertService(
                MobileLocalNews.getNetworkService(),
                liveTileAlertUrl
            )
        refreshAlertsBus = RxBus.publishBus("Alert refresh bus")
        val attachedContext = checkNotNull(context) {
            "Unable to create adapter for home screen if not already attached to activity"
        }
        val preferences: SharedPreferences =
            MobileLocalNews.getSharedPreferences(attachedContext)
        // Registers a handler for each kind of item this fragment puts in the list: category
        // tiles, scrollable cells, both alert kinds, weather, news lists, box ad and dividers.
        val extensionBuilder = StreamExtensionBuilder()
            .categoryTile()
            .scrollableCell()
            .contentAlert(
                contentAlertService,
                refreshAlertsBus!!.asObservable(),
                preferences
            )
            .liveTileAlert(
                liveTileAlertService,
                refreshAlertsBus!!.asObservable()
            )
            .weatherTile(
                weatherModule,
                pushModule.pushManager.weatherManager
            )
            .newsList(contentRetriever)
            .homescreenBoxAd()
            .homeScreenDivider()
        return PreparingStreamDataAdapter(extensionBuilder.createExtensions())
    }

    /**
     * The same "refresh" message reaches the content alert and the live tile alert, since both
     * observe this bus.
     */
    override fun refreshAlerts() {
        refreshAlertsBus!!.send("refresh")
    }

    /**
     * Each alert is added only if it is not already present, which prevents duplicates, and the
     * adapter is notified only when something was added. Inserting the content alert at 0 pushes
     * all existing items, including a live tile alert already present, one place down.
     */
    override fun insertAlerts() {
        var dataModified = false
        if (!contentList.contains(contentAlertData)) {
            contentList.add(0, contentAlertData)
            dataModified = true
        }

        if (!contentList.contains(liveTileAlertData)) {
            contentList.add(1, liveTileAlertData)
            dataModified = true
        }

        if (dataModified) {
            adapter.setData(ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Every category except the last gets half the screen width, with span 1 at even indexes and
     * span 2 at odd ones. The last tile gets twice that width and span 0 when the count is odd, or
     * half width and span 2 when it is even. Example: 5 categories on a 1080 px screen give four
     * 540 px tiles with spans 1, 2, 1, 2 and a 1080 px last tile. A single category yields only
     * that wide tile.
     */
    private fun getContentData(result: ArrayList<StreamData>, categories: List<Category>) {
        val screenWidth = getScreenWidth(requireActivity())
        var columnWidth = screenWidth / 2

        for (i in 0 until categories.size - 1) {
            result.add(
                CategoryTileData.fromCategory(
                    categories[i],
                    columnWidth,
                    false,
                    if (i % 2 == 0) 1 else 2
                )
            )
        }

        val bottomIsSpanning = categories.size % 2 != 0
        val span = if (bottomIsSpanning) 0 else 2

        if (bottomIsSpanning) {
            columnWidth *= 2
        }

        result.add(CategoryTileData.fromCategory(categories.last(), columnWidth, bottomIsSpanning, span))
    }

    /**
     * From API 30 the width is the window bounds minus the left and right system bar insets, which
     * are counted even while the bars are hidden. Older versions take the default display's pixel
     * width, with no insets subtracted. The suppression covers the deprecated defaultDisplay and
     * getMetrics calls.
     */
    private fun getScreenWidth(activity: Activity): Int {
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            metrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }
}

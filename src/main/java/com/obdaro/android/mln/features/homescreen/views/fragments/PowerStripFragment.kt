/*
 * Builds the home screen's power strip, a wrapping flexbox RecyclerView holding category tiles, an
 * optional weather block, a subscriptions row and two alert tiles. onCreateView sets up the
 * adapter and the alert refresh bus, then onViewCreated builds contentList. Every later change
 * edits contentList and hands the adapter an ImmutableList copy of it. The activity-scoped view
 * model supplies categories and visibility flags, and calls back through RefreshAlertsListener.
 * The bus must exist before refreshAlerts runs, and contentList before insertAlerts, removeData or
 * a subscriptions update.
 */
package com.obdaro.android.mln.features.homescreen.views.fragments

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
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
import com.google.common.collect.ImmutableList
import com.newscycle.android.mln.streams.adapter.StreamAdapter
import com.newscycle.android.mln.streams.adapter.StreamData
import com.newscycle.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import kotlin.math.roundToInt

/**
 * List index where the weather block's top divider goes, after the category tiles at indices 0 and
 * 1; the weather tile follows at 3 and its bottom divider at 4.
 */
private const val kWeatherPosition = 2

class PowerStripFragment : Fragment(), RefreshAlertsListener {


    private val kTag = PowerStripFragment::class.java.simpleName
    /**
     * Ids derived from the class simple name, for example "PowerStripFragment.LIVE_TILE_ALERT_ID",
     * so the two alert tiles get distinct ids.
     */
    private val kLiveTileAlertId = "$kTag.LIVE_TILE_ALERT_ID"
    private val kContentAlertId = "$kTag.CONTENT_ALERT_ID"
    /**
     * Scoped to the activity, so other fragments of the same activity share this view model
     * instance.
     */
    private val viewModel: HomeScreenViewModel by activityViewModels()
    private lateinit var recyclerView: RecyclerView
    /**
     * Working list that mirrors the adapter's contents; lateinit and set in onViewCreated, so
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var contentList: MutableList<StreamData>
    private lateinit var adapter: PreparingStreamDataAdapter
    private lateinit var streamDataRemover: StreamData.Remover
    private lateinit var contentAlertData: ContentAlertStreamData
    private lateinit var liveTileAlertData: LiveTileStreamData
    /**
     * Created in createAdapter; refreshAlerts dereferences it with !!, so it must not run before
     * the adapter is built.
     */
    private var refreshAlertsBus: RxBus<String>? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_power_strip, container, false)
                .apply {
                    recyclerView = findViewById(R.id.fragment_power_strip_recycler_view)
                    recyclerView.layoutManager = FlexboxLayoutManager(this@PowerStripFragment.context).apply {
                        flexWrap = FlexWrap.WRAP
                    }
                    adapter = createAdapter().also {
                        recyclerView.adapter = it
                    }
                    // Registered only after createAdapter has created the bus, so the
                    // refreshAlerts call that follows finds a non-null bus.
                    viewModel.setRefreshAlertsListener(this@PowerStripFragment)
                    refreshAlerts()
                    // Shared by both alert tiles so they can take themselves out of the list
                    // through removeData.
                    streamDataRemover = StreamData.Remover { removeData(it) }
                    contentAlertData = ContentAlertStreamData(streamDataRemover, kContentAlertId, MlnJumpUri(
                            SubcategoryType.PUSH
                    ))
                    liveTileAlertData = LiveTileStreamData(streamDataRemover, kLiveTileAlertId)
                }
    }

    /**
     * Removes by equality from the working list, then hands the adapter a fresh copy of it.
     */
    private fun removeData(data: StreamData) {
        // Equality-based remove drops only the first matching element, and a missing element
        // leaves the list unchanged.
        contentList.remove(data)
        adapter.setData(ImmutableList.copyOf(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here and not in onCreateView because generateContentList observes with
        // viewLifecycleOwner, which exists only once the view has been created.
        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    private fun generateContentList(): MutableList<StreamData> {
        val categories = viewModel.getCategoryList()
        val buildList = ArrayList<StreamData>()
        // With no categories the strip stays empty: no weather, no subscriptions row, and no
        // subscriptions observer is registered.
        if (categories.isEmpty()) {
            return buildList
        }
        getContentData(buildList, categories)
        val showWeather = viewModel.getWeatherVisibility(context!!)
        val wxUri = GetWeatherUriUseCase.getCurrentWeatherUri(categories)
        // Index that the subscriptions block is placed after: 4 when weather was inserted, 2 when
        // it was not.
        var lastContentTile = configureWeather(showWeather, wxUri, buildList)
        val subscriptionData = viewModel.getSubscriptionData(context!!)
        if (subscriptionData != null && subscriptionData.dataList.isNotEmpty()) {
            // With weather shown, 4 becomes 6, putting the top divider at 6, the row at 7 and the
            // bottom divider at 8; without weather they land at 2, 3 and 4.
            if (viewModel.isWeatherVisible()) lastContentTile += 2
            addDivider(buildList, lastContentTile, true)
            buildList.insertOrAppend(subscriptionData, lastContentTile + 1)
            addDivider(buildList, lastContentTile + 2)
        }
        // Keeps the subscriptions row in step with later emissions for as long as the view
        // lifecycle lasts.
        viewModel.getSubscriptionsData().observe(viewLifecycleOwner, Observer {
            updateSubscriptionsSection(it)
        })
        return buildList
    }

    private fun updateSubscriptionsSection(subscriptionData: ScrollableData?) {
        val oldSubscriptionData = contentList.find { it is ScrollableData } as ScrollableData?
        val showSubscriptions = viewModel.refreshSubscriptionVisibility(context!!)
        // && binds tighter than ||, so this exits when both values are null, or when the new data
        // equals the old data and subscriptions are still visible.
        if (oldSubscriptionData == null && subscriptionData == null || subscriptionData == oldSubscriptionData && showSubscriptions) {
            return
        }
        // Stays 0 when there was no old row, so a newly appearing row goes to the front of the
        // list.
        var oldPosition = 0
        oldSubscriptionData?.let {
            oldPosition = contentList.indexOf(it)
            contentList.remove(it)
        }
        if (subscriptionData != null && showSubscriptions) {
            contentList.insertOrAppend(subscriptionData, oldPosition)
        }
        // Unlike removeData and insertAlerts, notifyDataSetChanged is not called here.
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    /**
     * Returns the index of the weather block's bottom divider, or kWeatherPosition when weather is
     * hidden, so the caller can position the subscriptions block.
     */
    private fun configureWeather(showWeather: Boolean, wxUri: MlnUri, buildList: ArrayList<StreamData>): Int {
        if (!showWeather) {
            return kWeatherPosition
        }
        addDivider(buildList, kWeatherPosition, true)
        val weatherTile = WeatherStreamData(wxUri, null, null)
        buildList.insertOrAppend(weatherTile, kWeatherPosition + 1)
        addDivider(buildList, kWeatherPosition + 2)
        return kWeatherPosition + 2
    }

    /**
     * Builds one adapter extension per kind of stream item. Both alert extensions subscribe to the
     * same bus, so one refresh message reaches both.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val contentRetriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val alertService = ContentAlertService(
                contentRetriever,
                pushModule.pushManager,
                true
        )
        // If the setting is absent, orNull yields null, and that null is what AppAlertService
        // receives.
        val appAlertUrl = settingRetriever.getSettingForKey("LIVE_TILE_URL")
                .orNull()
        val appAlertService = AppAlertService(
                MobileLocalNews.getNetworkService(), appAlertUrl
        )
        refreshAlertsBus = RxBus.publishBus<String>("Alert refresh bus")
        // Fails fast when the fragment is detached, because shared preferences need a Context.
        val sharedPreferences = MobileLocalNews.getSharedPreferences(
                context
                        ?: throw IllegalStateException("Unable to create adapter for home screen if not already attached to activity")
        )
        val extensions: List<StreamAdapter.Extension> = StreamExtensionBuilder()
                .categoryTile()
                .scrollableCell()
                .contentAlert(alertService, refreshAlertsBus!!.asObservable(), sharedPreferences)
                .liveTileAlert(appAlertService, refreshAlertsBus!!.asObservable())
                .weatherTile(weatherModule, pushModule.pushManager.weatherManager)
                .newsList(contentRetriever)
                .homescreenBoxAd()
                .homeScreenDivider()
                .createExtensions()
        return PreparingStreamDataAdapter(extensions)
    }


    override fun refreshAlerts() {
        // Throws a NullPointerException if called before createAdapter has assigned the bus.
        refreshAlertsBus!!.send("refresh")
    }

    /**
     * Each alert is added only if an equal element is not already present. The content alert goes
     * to index 0 and the live tile to index 1, and the adapter is refreshed only when something
     * was added.
     */
    override fun insertAlerts() {
        var shouldUpdate = false
        if (!contentList.contains(contentAlertData)) {
            contentList.add(0, contentAlertData)
            shouldUpdate = true
        }
        if (!contentList.contains(liveTileAlertData)) {
            contentList.add(1, liveTileAlertData)
            shouldUpdate = true
        }
        if (shouldUpdate) {
            adapter.setData(ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    private fun getContentData(
            result: ArrayList<StreamData>,
            categories: List<Category>
    ) {
        // Throws if the fragment is not attached to an activity.
        val activity = activity!!
        // Measured once, and the same width is given to every category tile.
        val width = getScreenWidth(activity)
        for (i in categories.indices) {
            val category = categories[i]
            val tile = CategoryTileData.fromCategory(
                    category, width,
                    true, 0
            )
            result.add(tile)
        }
    }

    private fun getScreenWidth(activity: Activity): Int {
        // On API 30 and later the width is the window bounds minus the left and right system-bar
        // insets, for example 1080 − 0 − 0 = 1080; older versions read widthPixels from the
        // default display.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }

    private fun addDivider(buildList: ArrayList<StreamData>, position: Int, hasTopMargin: Boolean = false) {
        // The top margin is the dimension resource rounded to whole pixels when hasTopMargin is
        // set, and 0 otherwise.
        buildList.insertOrAppend(HomeScreenDividerData(true, if (hasTopMargin) resources.getDimension(R.dimen.home_screen_card_top_margin).roundToInt() else 0), position)
    }
}

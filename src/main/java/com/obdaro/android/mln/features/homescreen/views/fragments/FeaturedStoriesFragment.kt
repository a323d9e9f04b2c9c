/*
 * Builds and shows the home screen's featured feed as one flat list of stream items in a wrapping
 * flexbox RecyclerView. onCreateView creates the adapter and alert bus and sends the first alert
 * refresh. onViewCreated then assembles the list in a fixed order: top news list, category tiles,
 * home screen widgets, an optional ad, an optional weather tile and an optional subscriptions row,
 * with each inserted block followed by a divider. Each insert counts on the indexes left by the
 * steps before it. Later changes (alert insertion or removal, subscription updates) edit the
 * shared contentList and hand the adapter a fresh immutable copy.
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
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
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
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.newscycle.android.mln.streams.adapter.StreamData
import com.newscycle.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.newscycle.android.mln.streams.util.StreamDataUtils

import kotlin.math.roundToInt

import rx.functions.Func1

/**
 * Base index for the ad: the top news list sits at 0 and its divider at 1, so index 2 comes right
 * after them.
 */
private const val kAdsPosition = 2

/**
 * Also serves as the view model's RefreshAlertsListener, so the view model can trigger alert
 * refreshes and alert insertion.
 */
class FeaturedStoriesFragment : Fragment(), RefreshAlertsListener {

    private val viewModel by activityViewModels<HomeScreenViewModel>()
    /**
     * Its data is only ever set from immutable copies of contentList, never from contentList
     * itself.
     */
    private lateinit var adapter : PreparingStreamDataAdapter
    private lateinit var streamDataRemover : StreamData.Remover
    private lateinit var recyclerView : RecyclerView
    private lateinit var contentAlertData : ContentAlertStreamData
    private lateinit var liveTileAlertData : LiveTileStreamData
    /**
     * Created in createAdapter; refreshAlerts dereferences it with !!, so it has to exist before
     * any refresh.
     */
    private var refreshAlertsBus : RxBus<String>? = null
    /**
     * Built in onViewCreated, so insertAlerts, removeData and the subscription updates all depend
     * on onViewCreated having run.
     */
    private lateinit var contentList : MutableList<StreamData>
    /**
     * Set to 2 once a position-1 widget is placed, and used as the offset for the position-2
     * widget. It is a field, so it keeps its value between builds.
     */
    private var slot1 = 0
    /**
     * Index where the subscriptions row goes when it first appears later; it is set to the index
     * just after the ad block.
     */
    private var subscriptionPos = 0
    private var arePushCardsVisible = false
    private var isWeatherVisible = false
    private var isAdvertisementVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_featured_stories,container,false)
        recyclerView = rootView.findViewById(R.id.featured_list_recycler_view)
        recyclerView.layoutManager = FlexboxLayoutManager(context).apply {
            flexWrap = FlexWrap.WRAP
        }
        adapter = createAdapter()
        recyclerView.adapter = adapter
        viewModel.setRefreshAlertsListener(this)
        // The adapter must be created first, because createAdapter is what creates the bus this
        // call sends on.
        refreshAlerts()
        // The alert items get this remover so they can take themselves out of the list; removal
        // goes through removeData.
        streamDataRemover = StreamData.Remover { data -> removeData(data)}
        contentAlertData = ContentAlertStreamData(streamDataRemover, kContentAlertId, MlnJumpUri(SubcategoryType.PUSH))
        liveTileAlertData = LiveTileStreamData(streamDataRemover, kLiveTileAlertId)
        return rootView
    }

    private fun removeData(data: StreamData) {
        // Removal depends on equals, and only the first matching item is removed.
        contentList.remove(data)
        adapter.setData(ImmutableList.copyOf(contentList))
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentList = generateContentList()
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    private fun generateContentList() : MutableList<StreamData> {
        // With no categories the list stays empty and no widgets, ads or weather are added. In
        // that case the subscriptions observer is also never registered.
        val categories = viewModel.categoryList
        val contentList = ArrayList<StreamData>()
        if (categories.isEmpty()){
            return contentList
        }

        getContentData(contentList, categories)

        val prefs = MobileLocalNews.getSharedPreferences(context)
        configureHsModule(prefs, categories, contentList)

        val nativeBoxAd = Optional.fromNullable(MobileLocalNews.getAdModule().frontPageNativeAd)
        // The ad goes in after the widgets, at index 2 or 3. Any widget placed at index 2 is
        // therefore pushed down behind it.
        val adPos = configureAds(nativeBoxAd, contentList)
        // A subscriptions section that appears later goes here, or after the weather tile.
        subscriptionPos = adPos

        val wxVisibility = viewModel.getWeatherVisibility(requireContext())
        val wxUri = GetWeatherUriUseCase.getCurrentWeatherUri(categories)
        val pushTopicPos = configureWeather(
            wxVisibility,
            wxUri,
            contentList,
            adPos
        )

        val subscriptionData : ScrollableData? = viewModel.getSubscriptionData(requireContext())
        // The row is added only when it has items; an empty one gets neither the row nor its
        // divider.
        if(subscriptionData != null && subscriptionData.dataList.isNotEmpty()){
            contentList.insertOrAppend(subscriptionData, pushTopicPos)
            addDivider(contentList, pushTopicPos + 1)
        }
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.subscriptionsData.observe(viewLifecycleOwner) {
            updateSubscriptionsSection(it)
        }
        return contentList
    }

    private fun updateSubscriptionsSection(newSubscriptionData: ScrollableData?) {
        // Returns the first ScrollableData in the list, or null.
        val existingSubscriptionData = contentList.find { it is ScrollableData } as ScrollableData?
        val currentMonitoredArticlesVisibility = viewModel.refreshSubscriptionVisibility(requireContext())
        // Returns early when there is nothing to show and nothing shown, or when the same data is
        // already shown and should stay visible. If the data is equal but visibility is now false,
        // the code falls through: the old row is removed and not added back.
        if (existingSubscriptionData == null && newSubscriptionData == null ||
            newSubscriptionData != null && newSubscriptionData == existingSubscriptionData && currentMonitoredArticlesVisibility)
            return

        // Used only when no row exists yet: the saved index, plus one when weather is visible. An
        // existing row keeps its own index. Its divider is not removed here.
        var position = subscriptionPos
        if (viewModel.isWeatherVisible)
            position += 1
        if (existingSubscriptionData != null) {
            position = contentList.indexOf(existingSubscriptionData)
            contentList.remove(existingSubscriptionData)
        }
        if (newSubscriptionData != null && currentMonitoredArticlesVisibility) {
            contentList.insertOrAppend(newSubscriptionData, position)
        }
        adapter.setData(ImmutableList.copyOf(contentList))
    }

    private fun createAdapter() : PreparingStreamDataAdapter {
        val contentRetriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val weatherModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()

        val contentAlertService = ContentAlertService(
            contentRetriever, pushModule.pushManager, true
        )
        val appAlertUri = settingRetriever.getSettingForKey("LIVE_TILE_URL").orNull()
        val liveTileAlertService = AppAlertService(MobileLocalNews.getNetworkService(), appAlertUri)

        refreshAlertsBus = RxBus.publishBus<String>("Alert refresh bus")
        // Throws IllegalStateException with this message when the fragment has no context.
        val attachedContext = checkNotNull(context) {
            "Unable to create adapter for home screen if not already attached to activity"
        }
        val prefs = MobileLocalNews.getSharedPreferences(attachedContext)

        val extensions = StreamExtensionBuilder()
            .categoryTile()
            .scrollableCell()
            .contentAlert(contentAlertService, refreshAlertsBus!!.asObservable(), prefs)
            .liveTileAlert(liveTileAlertService, refreshAlertsBus!!.asObservable())
            .weatherTile(weatherModule, pushModule.pushManager.weatherManager)
            .newsList(contentRetriever)
            .homescreenBoxAd()
            .homeScreenDivider()
            .createExtensions()

        return PreparingStreamDataAdapter(extensions)
    }

    private fun getContentData(result: ArrayList<StreamData>, categories: List<Category>)
    {
        val topStory = categories.first()
        // Falls back to the first subcategory when none is of an article type.
        val topStorySub = findFeaturedSubcat(topStory) ?: topStory.subcategories[0]
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val articleCount = settingRetriever
            .getSettingForKey("FEATURED_STYLE_ARTICLE_COUNT", RxDataUtils.STRING_AS_INTEGER)
            .or(3)
        result.add(NewsListData.fromSubcategory(
            topStory, topStorySub, true, articleCount + 1
        ))
        addDivider(result,1)

        // A single category yields only the news list and its divider.
        if (categories.size == 1)
            return

        val activity = requireActivity()
        val screenWidth = getScreenWidth(activity)
        val halfScreenWidth = screenWidth / 2

        // Covers the middle categories, from index 1 up to but not including the last. Weights
        // alternate 1, 2, 1… For example, with 5 categories, indexes 1, 2 and 3 get weights 1, 2
        // and 1.
        for (i in 1 until categories.lastIndex) {
            val weight = if (i % 2 != 0) 1 else 2
            result.add(CategoryTileData.fromCategory(
                categories[i],
                halfScreenWidth, false, weight
            ))
        }

        // An even category count expands the last tile with weight 0; an odd count gives it weight
        // 2. For example, 4 categories give middle weights 1, 2 and an expanded last tile; 2
        // categories skip the loop and the second is expanded.
        val shouldExpandLast = categories.size % 2 == 0
        val lastWeight = if (!shouldExpandLast) 2 else 0
        result.add(CategoryTileData.fromCategory(
            categories.last(),
            halfScreenWidth,
            shouldExpandLast, lastWeight
        ))
    }

    private fun getScreenWidth(activity : Activity) : Int {
        // On API 30 and above the width is the window bounds minus the left and right system bar
        // insets. Older versions use the default display's full pixel width.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }


    private fun findFeaturedSubcat(category : Category) : Subcategory? {
        val subcategories = category.subcategories
        // Throws IllegalArgumentException when the category has no subcategories.
        Preconditions.checkArgument(subcategories.isNotEmpty(),
            "Category must have at least one subcategory")

        val typeFilter : Func1<Subcategory, Boolean> =
            Subcategories.getTypeFilter(SubcategoryType.ARTICLE_STREAM, SubcategoryType.ARTICLE)
        // Returns the first ARTICLE_STREAM or ARTICLE subcategory, or null when there is none.
        return FluentIterable.from(subcategories)
            .filter(RxDataUtils.filterAsPredicate(typeFilter))
            .first()
            .orNull()
    }

    // Hs: Homescreen
    private fun configureHsModule(prefs: SharedPreferences, categoryList: List<Category>, contentList: ArrayList<StreamData>) {
        val hsModule = MobileLocalNews.getHomescreenModule()
        val pages = hsModule.config.pages
        // Only the first page is used; with no pages, nothing is inserted.
        if (pages.isEmpty())
            return

        val section = pages[0]
        val showHiddenContent = Persistence.shouldShowHiddenContent(prefs)
        // A page that is not live is skipped unless hidden content is enabled in preferences.
        if (!section.live && !showHiddenContent) {
            return
        }

        // Widgets are sorted by position so that a position-1 widget is placed, and sets slot1,
        // before the position-2 widget needs it.
        section.widgets
            .sortedBy { it.position }
            .forEach { widget ->
                val category = getWidgetData(widget, categoryList, showHiddenContent)
                if (category != null) {
                    val position = getPositionForWidget(
                        widget,
                        categoryList.size
                    )
                    if (position >= 0) {
                        contentList.insertOrAppend(category, position)
                        addDivider(contentList, position + 1)
                    }
                }
            }
    }
    private fun getWidgetData(
        widget: Widget, categories: List<Category>, showHiddenContent: Boolean
    ) : StreamData? {
        // Only widget positions 1 and 2 produce items.
        if (widget.position != 1 && widget.position != 2) {
            return null
        }

        val uri = MlnNavUri.parseUri(widget.contentUri)
        // Any missing filter, category or subcategory returns null, and the widget is skipped.
        val categoryFilter = uri.categoryFilter ?: return null
        val subcatFilter = uri.subcategoryFilter ?: return null
        val category = categories.firstOrNull { categoryFilter.call(it) } ?: return null
        val subcategoryList = category.subcategories ?: return null
        val subcategory = subcategoryList.firstOrNull { subcatFilter.call(it) } ?: return null

        // Only news list widgets produce data. The live checks on category, subcategory and widget
        // are all bypassed when hidden content is shown.
        return when (widget) {
            is Widget.NewsListWidget ->
                if (showHiddenContent || category.isLive && subcategory.isLive && widget.live) {
                    NewsListData.fromSubcategoryAndWidget(subcategory, widget)
                } else null
            else -> null
        }
    }

    /**
     * Position 1 maps to index 2, just after the top list and its divider. Position 2 maps to
     * index 2 + slot1: that is 4 after a placed position-1 widget, which lands it behind that
     * widget and its divider, and otherwise 2 on a fresh fragment. Any other position gives -1,
     * which the caller skips.
     */
    private fun getPositionForWidget(widget: Widget, categoryListSize: Int): Int {
        return when (widget.position) {
            1 -> {
                slot1 = 2
                slot1
            }
            2 -> {
                2 + slot1
            }
            else -> {
                -1
            }
        }
    }

    private fun configureAds(nativeBoxAd : Optional<AdResponse.Stream>, contentList: ArrayList<StreamData>)
    : Int
    {
        // With no ad, nothing is inserted and the next block starts at index 2.
        if (!nativeBoxAd.isPresent) {
            return kAdsPosition
        }

        isAdvertisementVisible = true
        val ad = getFrontPageAd(nativeBoxAd.get())
        // A wide ad goes at index 2 and a narrow one at index 3. The return value is the index
        // after the ad's divider, so 4 or 5.
        val pos = if (StreamDataUtils.isWide(ad)) kAdsPosition else kAdsPosition + 1
        contentList.insertOrAppend(ad, pos)
        addDivider(contentList, pos + 1)
        return pos + 2
    }

    private fun getFrontPageAd(nativeBoxAd: AdResponse.Stream) : StreamData
    {
        Preconditions.checkNotNull(nativeBoxAd)
        return nativeBoxAd.getStreamData(true)
    }

    private fun configureWeather(
        showWeather: Boolean,
        wxUri : MlnUri?,
        contentList: ArrayList<StreamData>,
        position: Int) : Int
    {
        // When shown, the tile takes the given index and its divider the next one, and the
        // returned index moves past both. Otherwise the index comes back unchanged.
        if (showWeather) {
            val weatherData = WeatherStreamData(wxUri, null, null)
            contentList.insertOrAppend(weatherData, position)
            addDivider(contentList, position + 1)
            return position + 2
        }
        return position
    }

    override fun refreshAlerts() {
        refreshAlertsBus!!.send("refresh")
    }

    override fun insertAlerts() {
        var insertedAny = false
        // Presence is checked with equals, so each alert item is inserted at most once.
        if (!contentList.contains(contentAlertData)) {
            contentList.add(0, contentAlertData)
            insertedAny = true
        }

        if (!contentList.contains(liveTileAlertData)) {
            // Goes at index 1, so it sits right after a content alert at index 0.
            contentList.add(1, liveTileAlertData)
            insertedAny = true
        }

        // The adapter is refreshed only when something was actually inserted.
        if (insertedAny) {
            adapter.setData(ImmutableList.copyOf(contentList))
            adapter.notifyDataSetChanged()
        }
    }

    private fun addDivider(
        contentList : ArrayList<StreamData>, position : Int, applyMargin : Boolean = false
    ) {
        // Every call in this file uses the default, so dividers get a top padding of 0.
        val topPadding = if (applyMargin)
            resources.getDimension(R.dimen.home_screen_card_top_margin).roundToInt() else 0
        contentList.insertOrAppend(
            HomeScreenDividerData(true, topPadding),
            position
        )
    }

    private val kTag = this.javaClass.simpleName
    /**
     * Built from the class's simple name, for example
     * "FeaturedStoriesFragment.LIVE_TILE_ALERT_ID". These are set during construction, before
     * onCreateView reads them.
     */
    private val kLiveTileAlertId =
        kTag + ".LIVE_TILE_ALERT_ID"
    private val kContentAlertId =
        kTag + ".CONTENT_ALERT_ID"

}

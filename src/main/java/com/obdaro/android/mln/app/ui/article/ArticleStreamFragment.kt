/*
 * Shows a subcategory's articles one page at a time in a RecyclerView, with video playback and a
 * fullscreen player. The PagingLayoutManager reports which position is active, and
 * updateActiveArticle then updates the scroll metric, the active article and URI, moves the single
 * shared PlayerContainer to that page's video controller, and refreshes the options menu.
 * onConfigurationChanged opens or closes a FullscreenVideoFragment through launchFullscreen and
 * returnToStream, while FullscreenManagerService controls the UI flags, rotation sensors and
 * screen-on state. onContentUpdated filters the loaded articles and, on the first load only,
 * scrolls to the requested one. checkPaywall asks the paywall meter for access and shows a
 * PaywallFragment when the meter denies it.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.NativeController
import com.obdaro.android.mln.app.ui.article.controllers.VideoController
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.fragments.FullscreenVideoFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.articles.ArticleScrollMetric
import com.obdaro.android.mln.articles.FontSizeSelectionDialogFragment
import com.obdaro.android.mln.articles.paywall.utils.PaywallChecker
import com.obdaro.android.mln.articles.paywall.view.PaywallFragment
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.SubcategoryContentBaseFragment
import com.obdaro.android.mln.content.navigation.ContentFallbackHandler
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.views.GradientBackgroundDecoration
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.android.mln.views.ScrimItemDecoration
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterStatus
import com.google.android.exoplayer2.Player
import com.newscycle.android.mln.kotlin.extensions.allViews
import com.newscycle.android.mln.kotlin.extensions.dp
import com.newscycle.android.mln.kotlin.extensions.isActiveFragment
import com.newscycle.android.mln.kotlin.extensions.orientation
import com.newscycle.android.mln.views.utils.AppThemeTinter
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Finds the view with the given id and checks its type, failing loudly when it is missing.
 */
private inline fun <reified T : View> View.findView(id: Int): T =
    findViewById<View>(id) as? T ?: throw IllegalStateException(
        "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * Implements paywall, font-size and fullscreen callbacks so that dialogs and services can call
 * back into the stream.
 */
class ArticleStreamFragment : SubcategoryContentBaseFragment(),
    PaywallChecker,
    PaywallFragment.PaywallStatusListener,
    FontSizeSelectionDialogFragment.FontSizeChangeListener,
    FullscreenManagerService.Client {

    // Created with the fragment rather than the view, so it survives view recreation and is
    // reattached in onCreateView.
    private val articleAdapter = ArticleAdapter()

    override var isRotationAllowed = true
    // The video controller that currently holds the shared player; setPlayerContainer compares
    // against it so the player moves only when the active page really changes.
    private var activeVideoController: VideoController? = null
    private var paywallRoot: FrameLayout? = null
    // One container exists per view lifecycle: it is built in onCreateView and destroyed and
    // nulled in onDestroyView, so every user null-checks it.
    private var playerContainer: PlayerContainer? = null
    private var displayOptionStub: ViewStub? = null

    private var activeArticle: Article? = null
    // Non-null exactly while a fullscreen video is shown; onBackPressed, onResume and
    // onConfigurationChanged branch on it, and returnToStream clears it.
    private var fullscreenFragment: FullscreenVideoFragment? = null
    private var stopped: Boolean = false
    private lateinit var scrollMetric: ArticleScrollMetric
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: PagingLayoutManager
    // Starts as the URI from the arguments, and updateActiveArticle replaces it with a navigation
    // URI for whichever article is active.
    private lateinit var activeUri: MlnUri

    private var overlayShield: View? = null

    private val PORTRAIT = Configuration.ORIENTATION_PORTRAIT
    private val LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE
    // Tracks the last orientation acted on, so repeated configuration callbacks with the same
    // orientation do not reopen or close fullscreen again.
    private var currentOrientation: Int = PORTRAIT
    // Re-entrance guard, because the fullscreen transitions inside onConfigurationChanged can
    // trigger further configuration callbacks.
    private var configuring: Boolean = false
    // Makes onContentUpdated scroll only once, so later refreshes keep the user's current page.
    private var firstContentLoad = true

    // Throws instead of returning null when the service is missing, so context?.fullscreenManager
    // is null only when the fragment is detached.
    private val Context.fullscreenManager: FullscreenManagerService
        get() = FullscreenManagerService.Util.getService(this)
            ?: throw IllegalStateException("Unable to access FullscreenManagerService. Make sure Activity has a Manager, and overrides getSystemService")

    private val articleChangeListener = object : PagingLayoutManager.OnActivePositionChangeListener {
        override fun onActivePositionChanged(position: Int) {
            updateActiveArticle(position)
        }
    }

    // Ensures the article-set-open event is recorded at most once per fragment instance.
    private var hasSentArticleOpenMetric = false
    // Consumed by the first setPlayerContainer call and reset to false afterwards, so only the
    // first video can auto-play.
    private var shouldAutoPlay: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The cast throws if EXTRA_URI is absent, so the fragment must be created through
        // newInstance.
        activeUri = arguments?.getSerializable(EXTRA_URI) as MlnUri
        // Defaults to false when the flag is missing or is not a Boolean.
        shouldAutoPlay = arguments?.getSerializable(EXTRA_AUTOPLAY) as? Boolean ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_article_stream, container, false)
        // findView throws with the resource name if a view is missing or has the wrong type, so
        // layout mismatches fail at inflation.
        displayOptionStub = root.findView(R.id.displayOptionStub)
        overlayShield = root.findView(R.id.overlayShield)
        paywallRoot = root.findView(R.id.paywall_root_view)

        layoutManager = PagingLayoutManager(root.context.dp(150), false).apply {
            setOnActiveChangeListener(articleChangeListener)
        }
        recyclerView = root.findView<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            addItemDecoration(GradientBackgroundDecoration(
                    ContextCompat.getColor(inflater.context, R.color.stream_background_color)))
            addItemDecoration(ScrimItemDecoration())
            layoutManager = this@ArticleStreamFragment.layoutManager
            adapter = articleAdapter
        }
        // Built per view, since it needs the recycler's context; it is flushed with sendMetric in
        // onDestroyView and in scrollToArticle.
        scrollMetric = ArticleScrollMetric(subcategory,
                recyclerView.context)

        playerContainer = PlayerContainer.buildContainer(root.context)
        // The listener drives the keep-screen-on state, rotation sensors and controller visibility
        // from player state, and it is removed in onDestroyView before the container is destroyed.
        playerContainer?.addListener(eventListener)

        return root
    }

    override fun onResume() {
        super.onResume()
        // activeViewHolder reads recyclerView, which is available here because onResume runs after
        // onCreateView.
        activeViewHolder?.setVisibility(true)

        val fullscreenManagerService = context?.fullscreenManager
        if (fullscreenManagerService != null) {
            // Reapplies fullscreen UI flags and rotation mode to match whether a fullscreen video
            // is currently shown.
            setFullscreen(fullscreenManagerService, fullscreenFragment != null)
        }
    }

    override fun onPause() {
        super.onPause()
        activeViewHolder?.setVisibility(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the listener first stops callbacks from reaching this fragment while the
        // container is torn down.
        playerContainer?.removeListener(eventListener)
        activeViewHolder?.unbind()
        playerContainer?.destroy()
        playerContainer = null
        scrollMetric.sendMetric()

        // Unbinds every attached article holder, not only the active one, so no page keeps
        // references to released resources.
        recyclerView.allViews().forEach { child ->
            val viewHolder = recyclerView.getChildViewHolder(child)
            (viewHolder as? HybridArticleViewHolder)?.unbind()
        }
    }

    // Returns true when back was consumed by closing the fullscreen video; buildFullscreenFrag
    // always assigns TAG, so the non-null assertion holds for fragments it built.
    fun onBackPressed(): Boolean {
        fullscreenFragment?.let {
            returnToStream(it.TAG!!)
            return true
        }

        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Ignored for inactive or stopped fragments and while a transition from this method is
        // still running.
        if (!isActiveFragment || configuring || stopped) {
            return
        }

        configuring = true
        val deviceRotation = activity?.orientation
        val display = (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay

        context?.fullscreenManager?.also { manager ->
            val player = playerContainer?.player
            val playWhenReady = player?.playWhenReady ?: false

            // Rotation sensors stay on while video is set to play or the new orientation is
            // landscape; otherwise the manager may lock rotation.
            manager.useRotationSensors(subcategory.id, playWhenReady || newConfig.orientation == LANDSCAPE)
        }

        when {
            // Portrait is acted on only when the configuration, the activity orientation and a 0°
            // display rotation all agree, and landscape only when both report landscape with a
            // non-zero rotation; mixed states in between do nothing.
            newConfig.orientation == PORTRAIT && deviceRotation == PORTRAIT && display?.rotation == Surface.ROTATION_0 -> {
                if (currentOrientation != PORTRAIT) {
                    currentOrientation = PORTRAIT
                    if (fullscreenFragment != null) {
                        returnToStream(PlayerActivity.FULLSCREEN_TAG)
                    }
                }
            }
            newConfig.orientation == LANDSCAPE && deviceRotation == LANDSCAPE && display?.rotation != Surface.ROTATION_0 -> {
                if (currentOrientation != LANDSCAPE) {
                    currentOrientation = LANDSCAPE
                    if (fullscreenFragment != null) {
                        // If the portrait fullscreen player (VIDEO_TAG) is open when the device
                        // turns to landscape, it is closed first and then replaced by the
                        // landscape fullscreen fragment.
                        returnToStream(PlayerActivity.VIDEO_TAG)
                    }
                    launchFullscreen(true)
                }
            }
        }
        super.onConfigurationChanged(newConfig)
        configuring = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is built only after the view exists and an article is active;
        // updateActiveArticle invalidates the menu so it is rebuilt on each page change.
        if (!::recyclerView.isInitialized || activeArticle == null) {
            return
        }
        inflater.inflate(R.menu.article_menu, menu)

        val tinter = MobileLocalNews.getAppThemeTinter()
        menu.findItem(R.id.share).apply {
            // Share is shown only when the active article has share data, matching the null check
            // in shareCurrentArticle.
            isVisible = activeArticle?.let { Articles.hasShareData(it) } == true
            icon = AppThemeTinter.colorizeDrawable(icon, tinter.color)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        menu.findItem(R.id.changeFontSize).apply {
            icon = AppThemeTinter.colorizeDrawable(icon, tinter.color)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.finish()
                return true
            }
            R.id.changeFontSize -> {
                showFontSizeOverview()
                return true
            }
            R.id.share -> {
                shareCurrentArticle()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Rotation sensors are on while the player wants to play or the manager is fullscreen. Because
    // && binds tighter than ||, the second branch runs for any paused player even when the
    // fragment is inactive, but for STATE_ENDED only when active. Playing but buffering matches
    // neither branch and leaves screen-on unchanged.
    private val eventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val context = context ?: return
            val subcategory = subcategory ?: return

            context.fullscreenManager.also { manager: FullscreenManagerService ->
                manager.useRotationSensors(subcategory.id, playWhenReady || manager.isFullscreen)

                when {
                    playWhenReady && playbackState == Player.STATE_READY && isActiveFragment -> {
                        manager.keepScreenOn(subcategoryId, true)
                        playerContainer?.controller?.apply {
                            // While playing, the controls auto-hide after 4000 ms and the pause
                            // button is shown; when paused or ended, a timeout of 0 keeps them
                            // visible with the play button.
                            showTimeoutMs = 4000
                            findView<View>(R.id.exo_pause).visibility = View.VISIBLE
                        }
                    }
                    !playWhenReady || playbackState == Player.STATE_ENDED && isActiveFragment -> {
                        manager.keepScreenOn(subcategoryId, false)
                        playerContainer?.controller?.apply {
                            showTimeoutMs = 0
                            findView<View>(R.id.exo_play).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun getLoggingTag() = TAG

    // An article is kept only if its own content URI has a filter that returns true for it, so
    // articles without a filter are dropped. For example, with five kept articles and an active
    // filter matching the third, targetPosition is 2.
    override fun onContentUpdated() {
        val filteredArticles = contentArticles.filter {
            it.clickAction.contentUri.articleFilter?.call(it) == true
        }
        val targetPosition = when {
            filteredArticles.isEmpty() -> 0
            activeUri.articleFilter == null -> 0
            else -> {
                // When a filter is set but matches none of the kept articles, the fallback handler
                // runs and the method returns without updating the adapter.
                findStart(filteredArticles).takeUnless { it < 0 } ?: run {
                    activity?.let { ContentFallbackHandler.handleMissingContent(it) }
                    return
                }
            }
        }

        // setData alone does not refresh the list, so the full-change notification follows it.
        articleAdapter.setData(filteredArticles, subcategory).also {
            articleAdapter.notifyDataSetChanged()
        }

        if (firstContentLoad) {
            firstContentLoad = false
            layoutManager.scrollToPosition(targetPosition)

            if (!hasSentArticleOpenMetric) {
                hasSentArticleOpenMetric = true
                MLNSession.getExistingInstance(requireContext()).run {
                    recordEvent(eventFactory.createArticleSetOpenEvent(category, subcategory))
                }
            }
        }
    }

    override fun onContentUpdateError() {
        Timber.e("Content update Error for subcat:$subcategoryId")

        activity?.let { ContentFallbackHandler.handleMissingContent(it) }
    }

    override fun getSubcatType(): SubcategoryType {
        // Falls back to UNKNOWN while the subcategory is not yet available.
        return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
    }

    // Returns -1 when activeUri has no filter or nothing matches; a null result from the filter
    // counts as no match.
    private fun findStart(articles: List<Article>): Int {
        return activeUri.articleFilter?.let { filter ->
            articles.indexOfFirst { filter.call(it) ?: false }
        } ?: -1
    }

    // Detaches the player from the old controller and stops playback before attaching it to the
    // new one. Passing null only detaches and stops. Example: with shouldAutoPlay true, the first
    // video page starts playing, and later pages get false.
    private fun setPlayerContainer(newController: VideoController?) {
        if (newController != activeVideoController) {
            activeVideoController?.removePlayer()
            playerContainer?.player?.stop()
            activeVideoController = newController
            playerContainer?.also { container ->
                activeVideoController?.setPlayerContainer(container, shouldAutoPlay, false)
            }
            shouldAutoPlay = false
        }
    }

    // Looks up the holder at the active layout position; it is null when that position is not laid
    // out or is not an article holder, and accessing it before onCreateView throws.
    private val activeViewHolder: HybridArticleViewHolder?
        get() = recyclerView.findViewHolderForLayoutPosition(layoutManager.activePosition) as? HybridArticleViewHolder

    private val activeController: NativeController?
        get() = activeViewHolder?.controller

    val autoPlay: Boolean
        get() = when {
            // Reads the stored auto-play preference only while attached, and reports false
            // otherwise.
            context != null -> ExoUtils.getAutoPlay(requireContext())
            else -> false
        }

    private fun buildFullscreenFrag(forLandscape: Boolean) {
        val manager = context?.fullscreenManager
        val controller = activeController as? VideoController
        val container = playerContainer

        // Without a manager or a container, nothing is built and fullscreenFragment keeps its
        // previous value.
        if (manager == null || container == null) {
            Timber.w("Unable to build FullscreenFragment: manager:$manager, playerContainer:$container")
            return
        }

        // Fullscreen flags and rotation sensors are switched on before the fragment exists.
        setFullscreen(manager, true)

        fullscreenFragment = FullscreenVideoFragment()
        when (forLandscape) {
            false -> {
                // The portrait variant receives the video dimensions, which are 0 when the active
                // page has no video controller; the landscape variant is not sized here.
                fullscreenFragment?.setPlayerSize(controller?.videoHeight ?: 0, controller?.videoWidth ?: 0)
                fullscreenFragment?.TAG = PlayerActivity.VIDEO_TAG
            }
            true -> {
                fullscreenFragment?.TAG = PlayerActivity.FULLSCREEN_TAG
            }
        }

        fullscreenFragment?.setTitle(controller?.title)
        fullscreenFragment?.setPlayer(container)
        fullscreenFragment?.setShareData(controller?.shareData)
    }

    // Starts playback on the active controller, then rebinds the existing fullscreen fragment to
    // the container and the current metadata.
    private fun updateFullscreenFrag() {
        val controller = activeController as? VideoController
        val container = playerContainer

        if (container == null) {
            Timber.e("unable to update fullscreen fragment, no playerContainer available.")
            return
        } else {
            controller?.playMedia()
        }

        fullscreenFragment?.setTitle(controller?.title)
        fullscreenFragment?.setPlayer(container)
        fullscreenFragment?.setShareData(controller?.shareData)
        if (controller != null) {
            fullscreenFragment?.setAdViewBits(controller.adViewBits)
        }
    }

    // Entering fullscreen sets UI flags and lets the sensors rotate the screen; leaving clears the
    // flags and locks portrait until the device is physically rotated.
    private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
        when (fullscreen) {
            true -> {
                manager.setFullscreenUiFlags(subcategoryId, true)
                manager.useRotationSensors(subcategoryId)
            }
            false -> {
                manager.setFullscreenUiFlags(subcategoryId, false)
                manager.forcePortraitTillRotate(subcategoryId)
            }
        }
    }

    // Builds the fragment, hides the inline controls and hands over the ad views, then adds the
    // fragment above the stream as a back-stack entry named by its tag, so returnToStream can pop
    // it.
    fun launchFullscreen(forLandscape: Boolean) {
        buildFullscreenFrag(forLandscape)
        val controller = activeController as? VideoController
        val act = activity ?: return
        val fragTag = when (forLandscape) {
            false -> PlayerActivity.VIDEO_TAG
            true -> PlayerActivity.FULLSCREEN_TAG
        }

        controller?.apply {
            showController(false)
            fullscreenFragment?.setAdViewBits(adViewBits)
        }

        fullscreenFragment?.let {
            val tx = act.supportFragmentManager.beginTransaction()
            tx.add(R.id.container, it, fragTag)
            tx.addToBackStack(fragTag)
            tx.commit()

            // Runs the transaction at once so the fragment is attached before removePrev and
            // removeNext are called on it.
            act.supportFragmentManager.executePendingTransactions()

            it.removePrev()
            it.removeNext()
        }
    }

    fun returnToStream(fragTag: String) {
        val manager = context?.fullscreenManager

        when {
            // Acts only for an active, non-stopped fragment that is still attached.
            isActiveFragment && !stopped && manager != null -> {
                setFullscreen(manager, false)

                val forPortrait = context?.orientation == PORTRAIT
                when (fragTag) {
                    PlayerActivity.FULLSCREEN_TAG -> {
                        if (!forPortrait) {
                            // For the landscape fullscreen, the stream re-scrolls to the active
                            // page when not in portrait, keeping the paging aligned after the
                            // layout change.
                            layoutManager.scrollToPosition(layoutManager.activePosition)
                        }
                    }
                }
                // Pops the top back-stack entry, which is the fullscreen fragment added by
                // launchFullscreen.
                activity?.supportFragmentManager?.popBackStackImmediate()
                fullscreenFragment?.removeAdViewBits()
                // Cleared before resumeMedia, so resumeMedia hands the player back to the inline
                // controller instead of updating a fragment that is being closed.
                fullscreenFragment = null
                resumeMedia()
            }
            else -> Timber.d(
                "unable to return to stream: isActiveFragment=$isActiveFragment: stopped=$stopped")
        }
    }

    private fun resumeMedia() {
        val container = playerContainer

        if (container == null || context == null) {
            Timber.w("playerContainer is null in resume media")
            return
        } else {
            val controller = activeController as? VideoController
            // Gives the container back to the active video controller, passing along whether it
            // was playing.
            controller?.resumeMedia(container, container.playing())
        }

        if (fullscreenFragment != null) {
            updateFullscreenFrag()
        }
    }

    override fun onFontSizeChanged(sizeIndex: Int) {
        // The stored index is clamped to 0..4, so a request of 7 is saved as 4; each bound article
        // holder is then updated in place.
        val newSize = MathUtils.clamp(sizeIndex, 0, 4)
        with(requireContext()) {
            Persistence.setArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(this), newSize)
        }
        recyclerView.allViews().forEach { child ->
            val viewHolder = recyclerView.getChildViewHolder(child)
            (viewHolder as? HybridArticleViewHolder)?.setFontSize(sizeIndex)
        }
    }

    // Optional host-activity callbacks; the fragment uses them through safe casts, so hosts that
    // do not implement this interface are skipped.
    interface ArticleStreamFragmentActivity {
        fun showMeterStatus(result: PaywallResponse.Result, meterStatus: MeterStatus)
        fun checkPaywall(title: String)
        fun scrollToArticle(index: Int)
        fun setCurrentArticle(article: Article)
        fun fireArticleMetric(category: Category, subcategory: Subcategory, article: Article)
        fun fireRelatedClickMetric(subcategory: Subcategory, articleTitle: String)
    }

    // Returns early when there is no paywall or status, when the paywall is disabled, or when the
    // subcategory is not metered.
    override fun checkPaywall(id: String) {
        val session = MLNSession.getExistingInstance(requireContext())
        val pw = session.paywall ?: return
        val status = pw.status ?: return

        if (!status.isPaywallEnabled) {
            return
        }

        if (!subcategory.isMetered) {
            Timber.d("Paywall does not meter subcategory %s", subcategory.name)
            return
        }

        val response = pw.requestItemAccess(id)
        // The meter status is shown to the host only for users who are not authorized.
        if (!pw.status.isUserAuthorized) {
            (activity as? ArticleStreamFragmentActivity)?.showMeterStatus(response.requestResult,
                response.meterStatus)
        }
        when (response.requestResult) {
            null -> Timber.e("Paywall response had null requestResult")
            PaywallResponse.Result.ALLOWED -> Timber.d("Paywall allowed access to already viewed article %s", id)
            PaywallResponse.Result.ALLOWED_BY_METER -> Timber.d("Paywall allowed metered access to article %s", id)
            // A meter denial records a LIMIT event stamped with the app clock and adds a
            // PaywallFragment into the paywall container of this layout.
            PaywallResponse.Result.DENIED_BY_METER -> {
                session.recordEvent(PaywallEvent(MobileLocalNews.getClock().instant(), PaywallEvent.Status.LIMIT))
                Timber.d("Paywall meter denied access to %s", id)
                activity?.supportFragmentManager?.beginTransaction()?.add(R.id.paywall_root_view,
                    PaywallFragment.newInstance())?.commit()
            }
            else -> {}
        }
    }

    // Called by the paywall fragment when dismissed; removes it from the activity's fragment
    // manager.
    override fun onPaywallDismissed(fragment: PaywallFragment) {
        activity?.apply {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    fun scrollToArticle(index: Int) {
        // Flushes the scroll metric for the current position before jumping elsewhere.
        scrollMetric.sendMetric()
        recyclerView.scrollToPosition(index)
    }

    // Runs on every active-position change. The article may be null for an out-of-range position,
    // in which case the URI gets a null guid and the host is not notified.
    private fun updateActiveArticle(activePosition: Int) {
        scrollMetric.activePosition(activePosition)
        val article = articleAdapter.getArticle(activePosition)

        Timber.d("Setting active article to position, title: ${layoutManager.activePosition}, ${article?.title}")

        activeArticle = article
        activeUri = MlnNavUri(categoryId, subcategoryId, activeArticle?.guid)

        // Moves the shared player to the new page, or only detaches it when that page has no video
        // controller.
        setPlayerContainer(activeController as? VideoController)

        activity?.invalidateOptionsMenu()

        if (activity is ArticleStreamFragmentActivity && article != null) {
            (activity as ArticleStreamFragmentActivity).setCurrentArticle(article)
        }
    }

    private fun showFontSizeOverview() {
        val index = Persistence.getArticleFontSizeIndex(
            MobileLocalNews.getSharedPreferences(requireContext()))
        activity?.run {
            // Opens the dialog at the stored index; the chosen size comes back through
            // onFontSizeChanged.
            val dialog = FontSizeSelectionDialogFragment.create(index)
            dialog.show(supportFragmentManager, "dialog")
        }
    }

    private fun shareCurrentArticle() {
        // Does nothing when there is no active article or it has no share data.
        val shareData = activeArticle?.let { Articles.getShareData(it) }
        if (shareData != null) {
            requireContext().let {
                startActivity(MlnUriIntents.shareIntent(it, shareData))
            }
        }
    }

    companion object {

        private val TAG = ArticleStreamFragment::class.java.simpleName

        private val EXTRA_URI = "ArticleStreamFragment.EXTRA_URI"
        private val EXTRA_AUTOPLAY = "ArticleStreamFragment.EXTRA_AUTOPLAY"

        @JvmStatic
        fun newInstance(uri: MlnUri, shouldAutoPlay: Boolean): ArticleStreamFragment {
            return ArticleStreamFragment().apply {
                // Starts from the base class arguments, or an empty bundle if there are none, then
                // adds the URI and auto-play flag that onCreate reads.
                arguments = (SubcategoryContentBaseFragment.createArguments(uri) ?: Bundle()).apply {
                    putSerializable(EXTRA_URI, uri)
                    putSerializable(EXTRA_AUTOPLAY, shouldAutoPlay)
                }
            }
        }
    }
}

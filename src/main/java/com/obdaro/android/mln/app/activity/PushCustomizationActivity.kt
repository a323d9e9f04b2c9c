/*
 * Screen for customizing push alerts, with up to two tabs: news topics at position 0 and weather
 * at position 1. onCreate leaves if the modules allow no customization, adds a tab for each
 * enabled kind, and shows the starting fragment through setSelectedTab. The two fragments are
 * created once and swapped into one container. Location requests from the weather fragment go
 * through permission handling, then resolveCurrentLocation. The found location is stored app-wide
 * and searched for weather channels. Each outcome ends in refreshSearch, which reads the stored
 * location.
 */
package com.obdaro.android.mln.app.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.PushCustomizationFragment
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.mln.application.permission.LocationPermissionActivity
import com.obdaro.android.mln.application.permission.PermissionManager
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.newscycle.android.mln.kotlin.extensions.CheckedWeakRef
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Customize push notification categories
 */
class PushCustomizationActivity : LocationPermissionActivity(), ButtonViewHolder.ButtonActivity, WeatherSearchFragment.OnChannelFoundListener {
  /**
   * Held so onDestroy can stop a location lookup that is still running.
   */
  private var resolveLocationSub: Subscription? = null
  private var currentFragment: PushCustomizationFragment? = null
  /**
   * Both fragments live as long as the activity, so tab switches reuse the same instances and
   * their state.
   */
  private val weatherFragment = PushCustomizationFragment.WeatherCustomizationFragment()
  private val topicFragment = PushCustomizationFragment.TopicCustomizationFragment()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The superclass may already have finished the activity; then the views are never set up.
    if (isFinishing) {
      return
    }

    val module = MobileLocalNews.getPushModule()
    val weatherModule = MobileLocalNews.getWeatherModule()
    if (!PushModule.canCustomizeAlerts(module, weatherModule)) {
      finish()
      return
    }

    val tinter = MobileLocalNews.getAppThemeTinter()

    setContentView(R.layout.activity_push_customization)

    // inflate the toolbar
    val root: CoordinatorLayout = findViewById(R.id.root_view)
    val stub = root.findViewOfType<ViewStub>(R.id.toolbar_stub)
    // The stub inflates with the tinter's inflater, so the toolbar picks up the app theme.
    stub.layoutInflater = tinter.inflater(this)
    stub.inflate()

    val toolbarFrame = root.findViewOfType<FrameLayout>(R.id.toolbar_frame)
    val toolbar = root.findViewOfType<Toolbar>(R.id.toolbar)
    toolbar.title = ""
    val title = root.findViewOfType<TextView>(R.id.toolbar_title)
    title.text = getString(R.string.customization_title)

    val appBar = root.findViewOfType<AppBarLayout>(R.id.appbar)

    val params = toolbarFrame.layoutParams as AppBarLayout.LayoutParams
    // Zero scroll flags pin the toolbar in place instead of letting it scroll off with content.
    params.scrollFlags = 0

    // Null when the launch intent has no extra or the value is not a PushType.
    val initialPushType = intent?.extras?.get(EXTRA_PUSH_TYPE) as? PushType

    val tabView = root.findViewOfType<TabLayout>(R.id.navigation_tabs)

    // Configure the tab layout
    tabView.visibility = View.VISIBLE
    tabView.tabMode = TabLayout.MODE_FIXED
    tabView.tabGravity = TabLayout.GRAVITY_FILL
    tabView.setPadding(0, 0, 0, 0)

    // Stays null when topics can't be customized; the weather block may then set WEATHER.
    var realInitialPushType: PushType? = null
    var tabCount = 0

    if (PushModule.canCustomizeTopics(module)) {
      realInitialPushType = initialPushType

      val tab = tabView.newTab()
      tab.text = "News Alerts"
      tabView.addTab(tab)

      tabCount++
    }

    // only show weather alerts tab if weather alerts can be customized
    if (PushModule.canCustomizeWeather(weatherModule)) {
      if (realInitialPushType == null) {
        realInitialPushType = PushType.WEATHER
      }

      tabCount++

      val tab = tabView.newTab()
      tab.text = "Weather Alerts"
      tabView.addTab(tab)

      // Registered only when the weather tab exists. A single tab never needs a switch, so the
      // listener would have nothing to do.
      tabView.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
          setSelectedTab(tab.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
      })
    }

    // One tab or none means there is nothing to choose, so the strip is hidden.
    if (tabCount < 2) {
      tabView.visibility = View.GONE
    } else {
      tabView.visibility = View.VISIBLE
    }

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // Weather is shown only when its tab exists.
    setSelectedTab(if (realInitialPushType == PushType.WEATHER && PushModule.canCustomizeWeather(weatherModule)) 1 else 0, tabView)

    // make the AppBar use a Color.WHITE background
    tinter.tintActivityWithWhiteBackground(this, toolbar)
    tinter.tintAppBarWithWhiteBackground(appBar, tabView)
  }

  // finds a child view of the given type or fails with a descriptive message
  private inline fun <reified T : View> View.findViewOfType(id: Int): T {
    // Throws instead of returning null, so a layout with a wrong ID or view type fails at once
    // with the resource name.
    return findViewById<View>(id) as? T
        ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")
  }

  override fun onDestroy() {
    super.onDestroy()
    // Unsubscribing stops the success or error handler from touching this activity after it is
    // destroyed.
    resolveLocationSub?.unsubscribe()
    resolveLocationSub = null
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Up navigation just closes the screen; the item is still passed to super.
    if (item.itemId == android.R.id.home) {
      finish()
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onButtonPressed(purpose: ButtonData.Purpose) {
    when (purpose) {
      ButtonData.Purpose.ENABLE_PUSH -> {
        MobileLocalNews.getPushModule().pushManager.isPushEnabled = true
        // On API 26 and above this path ends with shuntToSettings and doesn't update the fragments
        // directly.
        if (Build.VERSION.SDK_INT >= 26) {
          Subscribable.shuntToSettings(this)
        } else {
          topicFragment.setEnabled(true)
          weatherFragment.setEnabled(true)
        }
      }
      else -> {
      }
    }
  }

  override fun onGetUserLocation() {
    // Prevents a second permission request while one is still pending.
    if (!isRequesting(this)) {
      requestPermission(PermissionManager.Permission.LOCATION, this)
    }
  }

  override fun onPermissionStatus(permission: PermissionManager.Permission, status: PermissionManager.Permission.Status) {
    when (permission) {
      PermissionManager.Permission.LOCATION -> {
        when (status) {
          PermissionManager.Permission.Status.GRANTED -> resolveCurrentLocation()
          PermissionManager.Permission.Status.DENIED -> needLocationPerms()
        }
      }
      else -> throw IllegalArgumentException("Permission status was updated for an unknown permission type $permission")
    }
  }

  override fun onChannelFound(channel: WeatherContentChannel) {
    val tracker = MobileLocalNews.getPushModule().pushManager.weatherManager
    // A channel already tracked is ignored, so repeated results don't add duplicates or reset its
    // setting.
    if (tracker.isTrackingChannel(channel.id)) {
      return
    }
    // The channel starts enabled only if both it and push overall are enabled.
    val enabled = channel.isPushEnabled && MobileLocalNews.getPushModule().pushManager.isPushEnabled
    tracker.addChannel(channel, enabled)
    weatherFragment.reloadAdapters()
  }

  override fun onChannelSearchComplete() {
    weatherFragment.popSearch()
  }

  /**
   * Position 1 always maps to weather; anything else maps to topics. With both tabs, News is 0 and
   * Weather is 1. With only weather, onCreate passes 1; getTabAt(1) returns null, so nothing is
   * selected, but the weather fragment still loads. The listener passes no layout, because the tab
   * is already selected.
   */
  private fun setSelectedTab(ordinal: Int, layout: TabLayout? = null) {
    if (layout != null) {
      val tab = layout.getTabAt(ordinal)

      tab?.select()
    }

    val frag: PushCustomizationFragment
    val tag: String

    if (ordinal == 1) {
      frag = weatherFragment
      tag = WEATHER_TAG
    } else {

      // if the weatherFragment fragment is currently active, pop its search - weirdness can be
      // expected if this is not executed, such as view effects occuring twice
      if (currentFragment === weatherFragment) {
        weatherFragment.popSearch()
      }

      frag = topicFragment
      tag = TOPIC_TAG
    }

    // Set before the commit, so the next switch can tell whether the weather fragment was showing.
    currentFragment = frag
    supportFragmentManager.beginTransaction()
    .replace(R.id.fragment_container, frag, tag)
    .commit()
  }

  private fun resolveCurrentLocation() {
    val weatherModule = MobileLocalNews.getWeatherModule()

    // The Rx lambdas reach the activity through this delegate instead of capturing this directly.
    val contextRef: PushCustomizationActivity by CheckedWeakRef(this)

    // The lookup runs with a timeout of 1 second. The location is saved on the application before
    // the geo search, so refreshSearch can read it back. Only the final callbacks are moved to the
    // main thread.
    resolveLocationSub = ObservableLocationService(this)
        .getLocation(1, TimeUnit.SECONDS)
        .doOnNext { location -> MobileLocalNews.getInstance(contextRef).setDetectedLocation(location) }
        .flatMap { loc -> weatherModule.searchByGeo(loc, contextRef) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ refreshSearch() }) { e ->
          unableToGetLocation()
          // An error anywhere in the chain, in location, storing or search, ends up here.
          Timber.w(e, "Failed to resolve channel from geocode location")
        }
  }

  private fun unableToGetLocation() {
    Toast.makeText(this, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show()
    // The search is still refreshed, using whatever location was stored earlier.
    refreshSearch()
  }

  private fun needLocationPerms() {
    Toast.makeText(this, R.string.need_location_perms, Toast.LENGTH_SHORT).show()
    // As on failure, the weather search refreshes with the last stored location.
    refreshSearch()
  }

  private fun refreshSearch() {
    // May be a location from an earlier lookup, not this one, if the current lookup failed.
    val currentLocation = MobileLocalNews.getDetectedLocation()
    weatherFragment.refreshSearch(currentLocation)
  }

  companion object {
    val TAG = PushCustomizationActivity::class.java.simpleName

    const val WEATHER_TAG = "WEATHER_TAG"
    const val TOPIC_TAG = "TOPIC_TAG"

    /**
     * Prefixing the class name keeps this extra key from clashing with keys from other components.
     */
    val EXTRA_PUSH_TYPE = TAG + ".EXTRA_PUSH_TYPE"

    @JvmStatic
    fun getLaunchIntent(context: Context, pushType: PushType): Intent {
      val intent = Intent(context, PushCustomizationActivity::class.java)
      intent.putExtra(EXTRA_PUSH_TYPE, pushType)
      return intent
    }
  }
}

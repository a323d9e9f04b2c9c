/*
 * Builds the home container in code and fills the shared view model's category list once. Only
 * then does it place the chosen home fragment, so the fragment can read the categories when it
 * starts. Each resume refreshes the push topics and alerts through the view model.
 */
package com.obdaro.android.mln.features.homescreen.views

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.features.homescreen.viewmodel.HomeScreenViewModel
import com.obdaro.android.mln.features.homescreen.views.fragments.FeaturedStoriesFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.HighlighterFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.PowerStripFragment
import com.obdaro.android.mln.features.homescreen.views.fragments.TilesFragment
import com.obdaro.android.mln.features.settings.views.SettingsActivity
import com.obdaro.android.mln.kotlin.getSetting
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The home screen: loads the categories, then shows the fragment of the HOMESCREEN_STYLE setting
 * (featured, highlighter, powerstrip or tiles; featured by default).
 */
class HomeActivity : AppCompatActivity() {
    private val viewModel: HomeScreenViewModel by viewModels()
    private var loading: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container gets its id in code so the transaction below, and the fragment manager on
        // recreation, can find it.
        setContentView(FrameLayout(this).apply { id = R.id.home_container })
        // The view model outlives a configuration change, so a recreated activity that kept its
        // categories skips the load and relies on the restored fragment.
        if (viewModel.categoryList.isEmpty()) {
            val showHidden = Persistence.shouldShowHiddenContent(MobileLocalNews.getSharedPreferences(this))
            loading = MobileLocalNews.getContentRetriever().getCategories()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ categories ->
                        viewModel.categoryList = categories.filter { it.isLive || showHidden }
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.home_container, createFragment())
                                .commitAllowingStateLoss()
                    }, { Timber.e(it, "Unable to load the categories") })
        }
    }

    /**
     * Any setting value other than the three listed, including none, gives the featured fragment.
     */
    private fun createFragment(): Fragment = when (MobileLocalNews.getSettingRetriever().getSetting("HOMESCREEN_STYLE")) {
        "highlighter" -> HighlighterFragment()
        "powerstrip" -> PowerStripFragment()
        "tiles" -> TilesFragment()
        else -> FeaturedStoriesFragment()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first one included, so changes made on other screens show on
        // return.
        viewModel.refresh(this)
    }

    override fun onDestroy() {
        // loading stays null when the load was skipped; unsubscribing drops a pending result for a
        // destroyed activity.
        loading?.unsubscribe()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.home_settings, Menu.NONE, R.string.home_settings)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.home_settings) return super.onOptionsItemSelected(item)
        startActivity(Intent(this, SettingsActivity::class.java))
        return true
    }
}

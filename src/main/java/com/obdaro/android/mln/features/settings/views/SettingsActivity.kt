/*
 * Hosts the Compose settings screen and wires each click handler to an intent, a dialog or a push
 * helper. The handlers capture values read from the settings and push modules at creation. The
 * view model carries the screen state across rebuilds.
 */
package com.obdaro.android.mln.features.settings.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel
import com.obdaro.android.mln.features.settings.views.composables.SettingsScreen
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.push.Subscribable

class SettingsActivity : AppCompatActivity() {
    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the stored weather unit into state before the first composition reads it.
        viewModel.loadWeatherUnitInitialValue(this)
        val settings = MobileLocalNews.getSettingRetriever()
        // Either setting may be null; the matching click then does nothing.
        val helpUrl = settings.getSetting("HELP_URL")
        val feedbackEmail = settings.getSetting("FEEDBACK_EMAIL")
        // Evaluated once per creation, so a change in alert support shows only after the activity
        // is rebuilt.
        val canCustomizeAlerts = PushModule.canCustomizeAlerts(MobileLocalNews.getPushModule(), MobileLocalNews.getWeatherModule())
        setContentView(ComposeView(this).apply {
            setContent {
                // Help opens the URL with ACTION_VIEW; feedback wraps a mailto ACTION_SENDTO in an
                // untitled chooser.
                SettingsScreen(
                    viewModel,
                    canCustomizeAlerts,
                    // From the view model, so debug mode outlives a rebuilt screen.
                    viewModel.uiState.isDebugModeEnabled,
                    onPushSettingsClick = { Subscribable.shuntToSettings(this@SettingsActivity) },
                    onCustomizeAlertsClick = { startActivity(PushCustomizationActivity.getLaunchIntent(this@SettingsActivity, PushType.NEWS)) },
                    onHelpClick = { helpUrl?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } },
                    onDebugMenuClick = { showDebugMenu() },
                    onFeedbackClick = {
                        feedbackEmail?.let { startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it")), null)) }
                    }
                )
            }
        })
    }

    /** Edits the server address; the app loads from it on its next start. */
    private fun showDebugMenu() {
        // The same preferences object supplies the current address and receives the new one on OK.
        val prefs = MobileLocalNews.getSharedPreferences(this)
        val input = EditText(this).apply { setText(Persistence.getServerUrl(prefs)) }
        // Only OK writes, and it saves the text as typed; Cancel or dismissing leaves the stored
        // address unchanged.
        AlertDialog.Builder(this)
                .setTitle(R.string.settings_debug_server_url)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> Persistence.setServerUrl(prefs, input.text.toString()) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}

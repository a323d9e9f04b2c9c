/*
 * Builds the settings screen in Compose as a column of tappable rows. Each row click either calls
 * a navigation callback supplied by the caller or sets a modal-visibility flag on the view model's
 * uiState; the two dialog composables receive the same view model. The auto-play and weather rows
 * read their current values from uiState and turn them into string resources, while the dialogs
 * turn the same values into spinner positions through mappers. The debug and feedback rows are
 * shown only while uiState.isDebugModeEnabled is true. That flag is set either from the caller's
 * parameter or by tapping the version row.
 */
package com.obdaro.android.mln.features.settings.views.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.model.VideoAutoPlayType
import com.obdaro.android.mln.features.settings.model.WeatherUnitType
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel
import com.obdaro.android.mln.features.settings.views.composables.model.SettingsRowData
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.AutoPlayVideosMapper
import com.obdaro.android.mln.features.settings.views.composables.model.mapper.WeatherUnitMapper
import com.obdaro.android.mln.utils.style.kCustomSubtitleStyle
import com.obdaro.android.mln.utils.style.kCustomTitleStyle
import com.obdaro.android.mln.utils.style.kSettingsBottomPadding
import com.obdaro.android.mln.utils.style.kSettingsEndPadding
import com.obdaro.android.mln.utils.style.kSettingsSpaceBetweenText
import com.obdaro.android.mln.utils.style.kSettingsStartPadding
import com.obdaro.android.mln.utils.style.kSettingsTopPadding
import com.obdaro.android.mln.utils.style.kStaticPrimaryColor
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel = viewModel(),
    isCustomizeAlertsEnabled: Boolean,
    isDebugModeEnabled: Boolean,
    onPushSettingsClick: () -> Unit,
    onCustomizeAlertsClick: () -> Unit,
    onHelpClick: () -> Unit,
    onDebugMenuClick: () -> Unit,
    onFeedbackClick: () -> Unit
) {
    // The view model loads the initial auto-play value from the current Context. This call is not
    // wrapped in remember or an effect, so it runs on every recomposition of SettingsScreen, not
    // only the first.
    viewModel.loadAutoPlayVideoInitialValue(LocalContext.current)
    // The caller's flag is copied into the UI state when it changes, so a recomposition keeps the
    // value that the seventh tap set.
    remember(isDebugModeEnabled) { viewModel.uiState.isDebugModeEnabled = isDebugModeEnabled }
    // Snackbar coroutines start from click lambdas, which are not composable, so they need this
    // composition-bound scope.
    val coroutineScope = rememberCoroutineScope()
    // Both snackbar branches share one host. Dismissing currentSnackbarData first lets the new
    // message show at once instead of waiting behind the old one.
    val snackBarHostState = remember { SnackbarHostState() }
    // The tap count is remembered state that the version row's click lambda increments.
    var taponVersionApp by remember { mutableStateOf(0) }
    // Rows are rebuilt on each composition, with titles and subtitles resolved from string
    // resources.
    val pushSettings = SettingsRowData(
        title = stringResource(id = R.string.settings_push_settings_title),
        subtitle = stringResource(id = R.string.settings_push_settings_subtitle),
        onClickAction = onPushSettingsClick,
    )

    val customizeAlerts = SettingsRowData(
        title = stringResource(id = R.string.settings_customize_alerts_title),
        subtitle = stringResource(id = R.string.settings_customize_alerts_subtitle),
        onClickAction = onCustomizeAlertsClick,
    )
    // Both dialogs are composed on every pass and receive the whole view model. The row clicks
    // below only set the visibility flags in uiState.
    ComposeAutoPlayVideosDialog(viewModel)
    ComposeWeatherUnitDialog(viewModel)
    val helpSetting = SettingsRowData(
        title = stringResource(id = R.string.settings_help_title),
        subtitle = stringResource(id = R.string.settings_help_subtitle),
        onClickAction = onHelpClick,
    )
    val menuDebugSetting = SettingsRowData(
        title = stringResource(id = R.string.settings_debug_menu_title),
        subtitle = stringResource(id = R.string.settings_debug_menu_subtitle),
        onClickAction = onDebugMenuClick,
    )
    val feedBackSetting = SettingsRowData(
        title = stringResource(id = R.string.settings_feedback_title),
        subtitle = stringResource(id = R.string.settings_feedback_subtitle),
        onClickAction = onFeedbackClick,
    )
    // These strings are resolved here because stringResource is composable and cannot be called
    // inside onClickAction.
    val debugModeSnackBarText = stringResource(id = R.string.entering_debug_mode)
    val debugModeEnabledText = stringResource(id = R.string.enable_debug_mode)
    // Tapping the version row seven times turns on debug mode
    val appVersionSetting = SettingsRowData(
        title = stringResource(id = R.string.settings_app_version_title),
        subtitle = "v5.01.01",
        onClickAction = {
            taponVersionApp += 1
            if (taponVersionApp in 5..6) {
                // Taps 1 to 4 show nothing. On taps 5 and 6, the text is formatted with 7 - count,
                // so it shows 2 and then 1. After tap 7, the counter keeps rising and neither
                // branch fires again.
                coroutineScope.launch {
                    // Dismiss previous snackbar if it's still shown
                    snackBarHostState.currentSnackbarData?.dismiss()

                    // Shows next snackbar
                    snackBarHostState.showSnackbar(
                        debugModeSnackBarText.format(7 - taponVersionApp)
                    )
                }
            }
            if (taponVersionApp == 7) {
                // Sets the flag that gates the debug and feedback rows in the column below.
                viewModel.uiState.isDebugModeEnabled = true
                // If the countdown snackbar from tap 6 is still visible, it is replaced by the
                // confirmation.
                coroutineScope.launch {
                    // Dismiss previous snackbar if it's still shown
                    snackBarHostState.currentSnackbarData?.dismiss()

                    // Shows next snackbar
                    snackBarHostState.showSnackbar(debugModeEnabledText)
                }
            }
        },
    )

    // The Scaffold's content padding p is applied to the Column. The SnackbarHost sits beside the
    // Column inside the same content lambda rather than in the Scaffold's snackbarHost slot.
    Scaffold { p ->
        Column(
            modifier = Modifier.padding(p),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The push and customize rows depend only on the caller's parameter, not on uiState.
            if (isCustomizeAlertsEnabled) {
                SettingsRowView(settingElement = pushSettings)
                SettingsRowView(settingElement = customizeAlerts)
            }
            // The trailing lambda is the row's onClick. It only sets videoAutoPlayModalVisible;
            // the selection itself is made through the dialog composed above.
            SettingsVideoAutoPlayRowView(
                title = stringResource(R.string.settings_auto_play_videos_title),
                videoAutoPlayType = viewModel.uiState.videoAutoPlayState
            ) { viewModel.uiState.videoAutoPlayModalVisible = true }
            // Like the auto-play row, a click here only sets weatherUnitModalVisible.
            SettingsWeatherUnitRowView(
                title = stringResource(id = R.string.settings_weather_units_title),
                weatherUnitType = viewModel.uiState.weatherUnitTypeState
            ) { viewModel.uiState.weatherUnitModalVisible = true }
            SettingsRowView(settingElement = helpSetting)
            // Unlike the rows above, these two are gated by the view model's flag. That flag can
            // come from the caller or from the seventh version tap.
            if (viewModel.uiState.isDebugModeEnabled) {
                SettingsRowView(settingElement = menuDebugSetting)
                SettingsRowView(settingElement = feedBackSetting)
            }
            // The version row is always last, and it is always present so the tap sequence can be
            // reached.
            SettingsRowView(settingElement = appVersionSetting)
        }
        SnackbarHost(snackBarHostState)
    }
}


@Composable
fun ComposeAutoPlayVideosDialog(viewModel: SettingsViewModel) {
    // The index is recomputed from the current state on each composition, so the spinner starts at
    // the latest stored choice.
    val spinnerIndex = AutoPlayVideosMapper.mapAutoPlayVideoValueToPosition(viewModel.uiState.videoAutoPlayState)
        SettingsVideoAutoPlayDialog(
            model = viewModel,
            title = stringResource(id = R.string.settings_auto_play_videos_title),
            currentSpinnerValue = spinnerIndex
        )
}

@Composable
fun ComposeWeatherUnitDialog(viewModel: SettingsViewModel) {
    // Same pattern as the auto-play dialog, using the weather-unit mapper.
    val spinnerIndex = WeatherUnitMapper.mapWeatherUnitEnumToPosition(viewModel.uiState.weatherUnitTypeState)
        SettingsWeatherUnitDialog(
            model = viewModel,
            title = stringResource(id = R.string.settings_weather_units_title),
            currentSpinnerValue = spinnerIndex
        )
}

/**
 * This is the shared layout for plain rows. Because clickable comes before padding, the padded
 * area also receives taps.
 */
@Composable
fun SettingsRowView(settingElement: SettingsRowData) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                settingElement.onClickAction()
            }
            .padding(
                start = kSettingsStartPadding,
                top = kSettingsTopPadding,
                end = kSettingsEndPadding,
                bottom = kSettingsBottomPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bottom padding on the title is the only spacing between the title and the subtitle.
        Text(
            text = settingElement.title,
            modifier = Modifier
                .padding(bottom = kSettingsSpaceBetweenText),
            color = kStaticPrimaryColor,
            style = kCustomTitleStyle
        )
        Text(
            text = settingElement.subtitle,
            color = kStaticPrimaryColor,
            style = kCustomSubtitleStyle
        )
    }
}

/**
 * Uses the same layout and modifiers as SettingsRowView, but the subtitle is derived from the enum
 * instead of passed in.
 */
@Composable
fun SettingsVideoAutoPlayRowView(
    title: String,
    videoAutoPlayType: VideoAutoPlayType,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                onClick()
            }
            .padding(
                start = kSettingsStartPadding,
                top = kSettingsTopPadding,
                end = kSettingsEndPadding,
                bottom = kSettingsBottomPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            modifier = Modifier
                .padding(bottom = kSettingsSpaceBetweenText),
            color = kStaticPrimaryColor,
            style = kCustomTitleStyle
        )
        // ENABLED and WIFI_ONLY get their own labels. Every other value falls to the disabled
        // label.
        val stringId = when (videoAutoPlayType) {
            VideoAutoPlayType.ENABLED -> R.string.enabled
            VideoAutoPlayType.WIFI_ONLY -> R.string.wifi_only
            else -> R.string.disabled
        }
        Text(
            text = stringResource(stringId),
            color = kStaticPrimaryColor,
            style = kCustomSubtitleStyle
        )
    }
}

/**
 * Mirrors the video row layout for the weather unit.
 */
@Composable
fun SettingsWeatherUnitRowView(
    title: String,
    weatherUnitType: WeatherUnitType,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                onClick()
            }
            .padding(
                start = kSettingsStartPadding,
                top = kSettingsTopPadding,
                end = kSettingsEndPadding,
                bottom = kSettingsBottomPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            modifier = Modifier
                .padding(bottom = kSettingsSpaceBetweenText),
            color = kStaticPrimaryColor,
            style = kCustomTitleStyle
        )
        // Only CELSIUS has its own label. Any other value displays as fahrenheit.
        val stringId = when (weatherUnitType) {
            WeatherUnitType.CELSIUS -> R.string.celsius
            else -> R.string.fahrenheit
        }
        Text(
            text = stringResource(stringId),
            color = kStaticPrimaryColor,
            style = kCustomSubtitleStyle
        )
    }
}

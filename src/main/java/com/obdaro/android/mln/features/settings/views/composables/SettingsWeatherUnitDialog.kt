package com.obdaro.android.mln.features.settings.views.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel

@Composable
fun SettingsWeatherUnitDialog(model: SettingsViewModel, title: String, currentSpinnerValue: Int) {
    if (!model.uiState.weatherUnitModalVisible) return
    val context = LocalContext.current
    // Options in WeatherUnitMapper's position order.
    SettingsChoiceDialog(
        title, listOf(R.string.celsius, R.string.fahrenheit), currentSpinnerValue,
        ComposableSingletonsSettingsWeatherUnitDialogKt.doneButtonContent,
        onDismiss = { model.uiState.weatherUnitModalVisible = false }
    ) { model.saveWeatherUnit(context, it) }
}

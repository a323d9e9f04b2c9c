/*
 * Pairs a settings row's title and subtitle with its click handler.
 */
package com.obdaro.android.mln.features.settings.views.composables.model

data class SettingsRowData(
    val title: String,
    val subtitle: String,
    val onClickAction: () -> Unit
)

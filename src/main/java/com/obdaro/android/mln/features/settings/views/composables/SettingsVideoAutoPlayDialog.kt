/*
 * Shows the video auto-play choice as a radio dialog while the view model's flag is set, and saves
 * the chosen position through the view model on Done. SettingsChoiceDialog holds the selection in
 * local Compose state, starting at the given position. Tapping a row moves the selection, and only
 * Done passes it on.
 */
package com.obdaro.android.mln.features.settings.views.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.AlertDialog
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel
import com.obdaro.android.mln.utils.style.kCustomSubtitleStyle
import com.obdaro.android.mln.utils.style.kCustomTitleStyle
import com.obdaro.android.mln.utils.style.kStaticPrimaryColor

@Composable
fun SettingsVideoAutoPlayDialog(model: SettingsViewModel, title: String, currentSpinnerValue: Int) {
    // Returning early emits nothing, so while hidden the dialog and its remembered selection leave
    // composition.
    if (!model.uiState.videoAutoPlayModalVisible) return
    // Read during composition, where LocalContext is available, and captured for the save
    // callback.
    val context = LocalContext.current
    // Options in AutoPlayVideosMapper's position order.
    SettingsChoiceDialog(
        title, listOf(R.string.enabled, R.string.wifi_only, R.string.disabled), currentSpinnerValue,
        ComposableSingletonsSettingsVideoAutoPlayDialogKt.doneButtonContent,
        onDismiss = { model.uiState.videoAutoPlayModalVisible = false }
    ) { model.saveVideoAutoPlay(context, it) }
}

/** A dialog of radio options; Done passes the chosen position to [onDone]. */
@Composable
internal fun SettingsChoiceDialog(
    title: String,
    options: List<Int>,
    current: Int,
    done: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onDone: (Int) -> Unit
) {
    // remember has no key, so a new current value while the dialog stays shown does not reset the
    // selection; reopening starts again from current.
    var selected by remember { mutableStateOf(current) }
    // Dismissing only runs onDismiss; the selection is not passed on.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = kStaticPrimaryColor, style = kCustomTitleStyle) },
        text = {
            Column {
                // Each option's index is the position handed to onDone: picking the third option,
                // the disabled one here, passes 2.
                options.forEachIndexed { i, option ->
                    Row(
                        Modifier.fillMaxWidth().selectable(i == selected) { selected = i }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onClick leaves taps to the row, so the button and the row never
                        // both handle one.
                        RadioButton(selected = i == selected, onClick = null)
                        Text(stringResource(option), Modifier.padding(start = 8.dp), kStaticPrimaryColor, style = kCustomSubtitleStyle)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onDone(selected) }, content = done) }
    )
}

/*
 * Holds one shared composable lambda that draws a Done label in the custom dialog button style.
 */
package com.obdaro.android.mln.features.settings.views.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.obdaro.android.mln.utils.style.kCustomDialogButtonStyle

object ComposableSingletonsSettingsVideoAutoPlayDialogKt {
    /**
     * The RowScope receiver lets it be passed where row-scoped slot content is expected.
     */
    internal val doneButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Done", style = kCustomDialogButtonStyle)
    }    
}

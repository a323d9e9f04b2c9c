/*
 * A switch preference whose look is set through [config]; the title size set there is applied
 * after each standard bind.
 */
package com.newscycle.android.mln.views.preferences

import android.content.Context
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat

class ConfigurableSwitchPreference(context: Context) : SwitchPreferenceCompat(context) {
    val config = PreferenceConfig(this)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        config.bind(holder)
    }
}

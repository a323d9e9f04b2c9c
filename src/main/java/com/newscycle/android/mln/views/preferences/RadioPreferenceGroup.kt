package com.newscycle.android.mln.views.preferences

import android.content.Context
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import com.obdaro.android.mln.R

/**
 * One radio preference per option (title to value), at most one checked; the caller adds
 * [preferences] to its screen. A tap checks its option and passes the value to [onChange].
 */
class RadioPreferenceGroup<T>(context: Context, options: Map<String, T>) {
    val preferences = options.map { (title, value) -> RadioPreference(context, title, value) }

    var onChange: ((T) -> Unit)? = null

    /** The checked option's value; null when none is checked. */
    val selectedValue: T?
        get() = preferences.firstOrNull { it.isChecked }?.option

    /** Checks the option holding this value (none if no option holds it). */
    var value: T?
        get() = selectedValue
        set(value) = preferences.forEach { it.isChecked = it.option == value }

    fun config(block: PreferenceConfig.() -> Unit) = preferences.forEach { it.config.block() }

    inner class RadioPreference(context: Context, title: String, val option: T) : CheckBoxPreference(context) {
        val config = PreferenceConfig(this)

        init {
            this.title = title
            isPersistent = false
            widgetLayoutResource = R.layout.preference_widget_radio
        }

        override fun onClick() {
            if (isChecked) return
            value = option
            onChange?.invoke(option)
        }

        override fun onBindViewHolder(holder: PreferenceViewHolder) {
            super.onBindViewHolder(holder)
            config.bind(holder)
        }
    }
}

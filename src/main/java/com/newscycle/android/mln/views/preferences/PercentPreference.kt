/*
 * A seek bar preference that keeps a whole percent, shows it as "N%" and reports each change the
 * user drags to one listener. Nothing is saved to shared preferences, so the owner sets [value]
 * and stores what the listener reports.
 */
package com.newscycle.android.mln.views.preferences

import android.content.Context
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import kotlin.math.roundToInt

/** A slider from 0% to 100%; [value] is the fraction 0..1. */
class PercentPreference(context: Context) : Preference(context) {
    interface OnPercentChangedListener {
        fun onPercentChanged(preference: PercentPreference, percent: Float)
    }

    private var listener: OnPercentChangedListener? = null
    /**
     * A whole number from 0 to 100; [value] is derived from it rather than stored.
     */
    private var percent = 0

    var value: Float
        get() = percent / 100f
        set(value) {
            // The fraction is rounded to a whole percent, e.g. 0.456 -> 45.6 -> 46; notifyChanged
            // rebinds only when that percent actually changes.
            val p = (value * 100).roundToInt()
            if (p != percent) {
                percent = p
                notifyChanged()
            }
        }

    init {
        layoutResource = androidx.preference.R.layout.preference_widget_seekbar
        // Not persistent, so the shown value comes only from [value] and the slider.
        isPersistent = false
    }

    fun setListener(listener: OnPercentChangedListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val label = holder.findViewById(androidx.preference.R.id.seekbar_value) as TextView
        label.text = "$percent%"
        (holder.findViewById(androidx.preference.R.id.seekbar) as SeekBar).apply {
            max = 100
            progress = percent
            // The listener is set again on every bind, so a recycled seek bar reports to this
            // preference.
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Programmatic progress changes arrive with fromUser false and are ignored, so
                    // binding never reports a change.
                    if (!fromUser) return
                    // The field is set directly rather than through [value], so no notifyChanged
                    // rebind happens while the user is dragging.
                    percent = progress
                    label.text = "$progress%"
                    listener?.onPercentChanged(this@PercentPreference, value)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }
}

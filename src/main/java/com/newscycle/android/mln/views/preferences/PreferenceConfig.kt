package com.newscycle.android.mln.views.preferences

import android.util.TypedValue
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/** Look settings of a preference: plain ones write through, the title size applies when it is bound. */
class PreferenceConfig(private val preference: Preference) {
    /** Title text size in pixels; null keeps the theme's. */
    var titleSize: Float? = null

    var isIconSpaceReserved: Boolean
        get() = preference.isIconSpaceReserved
        set(value) {
            preference.isIconSpaceReserved = value
        }

    internal fun bind(holder: PreferenceViewHolder) {
        titleSize?.let { (holder.findViewById(android.R.id.title) as? TextView)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
    }
}

package com.newscycle.android.mln.kotlin.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context

/** Density-independent pixels to pixels. */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

/** The group's direct children. */
fun ViewGroup.allViews(): List<View> = (0 until childCount).map { getChildAt(it) }

/** Resumed and shown to the user. */
val Fragment.isActiveFragment: Boolean
    get() = isResumed && isVisible

/** The current configuration's orientation (Configuration.ORIENTATION_*). */
val Context.orientation: Int
    get() = resources.configuration.orientation

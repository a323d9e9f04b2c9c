/*
 * Gives one fixed colour to each view holder StreamAdapter binds, after its presenter is attached;
 * holders that are not Tintable are left as they are.
 */
package com.newscycle.android.mln.streams.adapter.hookable

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.newscycle.android.mln.streams.adapter.StreamAdapter

/** Gives every bound [Tintable] view holder the stream's tint. */
class StreamTintHook(@ColorInt private val tint: Int) : StreamAdapter.Hook {
    override fun onBind(holder: RecyclerView.ViewHolder) {
        (holder as? Tintable)?.setTint(tint)
    }

    interface Tintable {
        fun setTint(@ColorInt tint: Int)
    }
}

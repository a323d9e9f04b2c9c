package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

/** A full-width button that reports its [ButtonData.Purpose] to [onPressed]. */
class ButtonViewHolder(parent: ViewGroup, private val onPressed: (ButtonData.Purpose) -> Unit) :
        RecyclerView.ViewHolder(Button(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {

    /** The activity hosting the lists, which handles the button presses. */
    interface ButtonActivity {
        fun onButtonPressed(purpose: ButtonData.Purpose)
    }

    fun bind(data: ButtonData) = (itemView as Button).run {
        setText(data.text)
        setOnClickListener { onPressed(data.purpose) }
    }
}

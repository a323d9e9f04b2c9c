/*
 * Renders one push-topic subscription row: a topic name and a switch that both shows and changes
 * the subscription. setData writes the upper-cased channel name and asks the presenter for the
 * current state, which comes back through setSwitchState. User toggles travel the other way,
 * through setDesiredSubscriptionState. The holder also tells the stream how dividers, margins and
 * tint apply to the row, and darkMode fixes the frame background and the name colour.
 */
package com.obdaro.android.mln.app.ui.stream.subscription

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.newscycle.android.mln.kotlin.extensions.context
import com.newscycle.android.mln.streams.adapter.PresentableViewHolder
import com.newscycle.android.mln.streams.adapter.ViewHolderFactory
import com.newscycle.android.mln.streams.adapter.hookable.StreamTintHook
import com.newscycle.android.mln.streams.util.MarginItemDecoration

class SubscriptionViewHolder(itemView: android.view.View, private val darkMode: Boolean) :
        PresentableViewHolder<SubscriptionPresenter.View, SubscriptionPresenter>(itemView), SubscriptionPresenter.View,
        DividerDecoration.Dividable, MarginItemDecoration.Augmentor, StreamTintHook.Tintable {

    /**
     * Each view lookup fails at once with the resource entry name when the layout lacks the id or
     * the view has another type, so a bad layout fails at construction rather than at bind.
     * Outside dark mode the frame gets a solid black background.
     */
    private val background: ConstraintLayout = (itemView.findViewById<View>(R.id.frame) as? ConstraintLayout
            ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.frame)} and type ConstraintLayout")).apply {
        if(!darkMode)
            background = ColorDrawable(Color.BLACK)
    }
    private val topicNameView: TextView = itemView.findViewById<View>(R.id.topic_name) as? TextView
            ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.topic_name)} and type TextView")
    private val optTextView: TextView = itemView.findViewById<View>(R.id.opt_text) as? TextView
            ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.opt_text)} and type TextView")

    private val subscriptionSwitch: SwitchCompat = (itemView.findViewById<View>(R.id.deally_bop) as? SwitchCompat
            ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.deally_bop)} and type SwitchCompat")).apply {
        // Keeps the accessibility description in step with the checked value, then forwards that
        // value. With no presenter bound, only the description changes.
        setOnCheckedChangeListener { _, isChecked ->
            if(isChecked)
                contentDescription = this@SubscriptionViewHolder.context.getString(R.string.cd_push_alerts_enabled)
            else
                contentDescription = this@SubscriptionViewHolder.context.getString(R.string.cd_push_alerts_disabled)
            presenter?.setDesiredSubscriptionState(this@SubscriptionViewHolder.context, isChecked)
        }
    }

    /**
     * Hidden at construction; the row instead reports itself as dividable with a BOTTOM direction.
     */
    private val divider: View = (itemView.findViewById<View>(R.id.divider)
            ?: error("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.divider)} and type View")).apply {
        visibility = View.GONE
    }

    override fun getOffset(): Int = context.resources.getDimension(R.dimen.subscription_divider_offset).toInt()

    override fun setData(data: PushTopicData) {
        // channelName may be null, and then the text is cleared.
        topicNameView.text = data.channelName?.toUpperCase()
        presenter?.getSubscriptionState(context)
    }

    override fun setSwitchState(enabled: Boolean) {
        subscriptionSwitch.isChecked = enabled
    }

    override fun getDirection(): DividerDecoration.Dividable.Direction = DividerDecoration.Dividable.Direction.BOTTOM

    override fun isDividable() = true

    /**
     * Zeroes only the top margin and leaves the other sides as the decoration set them.
     */
    override fun onAugmentMargins(outRect: Rect) {
        outRect.top = 0
    }

    override fun setTint(@ColorInt tint: Int) {
        // Dark mode ignores the stream tint and keeps the name white.
        topicNameView.setTextColor(if (darkMode) Color.WHITE else tint)
    }

    class Factory(private val darkMode: Boolean) : ViewHolderFactory<SubscriptionViewHolder> {

        override fun createViewHolder(parent: ViewGroup): SubscriptionViewHolder {
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.view_subscription_viewholder, parent, false)
            return SubscriptionViewHolder(inflatedView, darkMode)
        }

        override fun getViewHolderType(): Class<SubscriptionViewHolder> = SubscriptionViewHolder::class.java
    }
}

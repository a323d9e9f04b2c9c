/*
 * A list of push topic switches, rebuilt as a new adapter each time the push state changes or the
 * fragment resumes. While push is off, a first row offers to turn it on, and the row's switch
 * views are disabled. Button presses go to the host activity, except the weather tab's find
 * location button, which opens a search fragment inside the same frame.
 */
package com.obdaro.android.mln.app.fragment.pushsettings

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionPresenter
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionViewHolder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.weather.search.WeatherSearchFragment

/**
 * A tab of the push customization screen: a switch per topic, and while push is off a button
 * that turns it on (handled by the [ButtonViewHolder.ButtonActivity] host).
 */
abstract class PushCustomizationFragment : Fragment() {
    /**
     * Only set between onCreateView and onDestroyView; reloads outside that window do nothing.
     */
    private var list: RecyclerView? = null
    /**
     * Read by rows() for the enable button and by binding for each topic row's enabled state.
     */
    private var enabled = false

    protected val pushManager get() = MobileLocalNews.getPushModule().pushManager

    protected abstract fun topics(): List<PushTopicData>

    /**
     * e.g. with push off and two topics, the rows are the enable button followed by both topics;
     * with push on, only the two topics.
     */
    protected open fun rows(): List<Any> =
            (if (enabled) emptyList() else listOf(ButtonData(ButtonData.Purpose.ENABLE_PUSH, R.string.push_enable))) + topics()

    /**
     * The host activity must implement ButtonActivity, or the cast throws.
     */
    protected open fun onButtonPressed(purpose: ButtonData.Purpose) =
            (activity as ButtonViewHolder.ButtonActivity).onButtonPressed(purpose)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply {
                // The id is the container the weather tab replaces with its search fragment.
                id = R.id.push_customization_frame
                list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
                addView(list)
            }

    override fun onResume() {
        super.onResume()
        // The push state is read again on every resume, so a change made elsewhere is shown on
        // return.
        setEnabled(pushManager.isPushEnabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view isn't kept by the fragment.
        list = null
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        reloadAdapters()
    }

    fun reloadAdapters() {
        // A fresh adapter is built from the current rows instead of notifying the old one.
        list?.adapter = Adapter(rows())
    }

    private inner class Adapter(private val rows: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        /**
         * Type 0 is a button row; every other row is a topic.
         */
        override fun getItemViewType(position: Int) = if (rows[position] is ButtonData) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                if (viewType == 0) ButtonViewHolder(parent) { onButtonPressed(it) }
                else SubscriptionViewHolder.Factory(true).createViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (holder is ButtonViewHolder) {
                holder.bind(row as ButtonData)
            } else if (holder is SubscriptionViewHolder) {
                // A recycled holder's old presenter is detached before the new one takes the view.
                holder.presenter?.detach()
                val presenter = SubscriptionPresenter(row as PushTopicData)
                holder.presenter = presenter
                presenter.attachView(holder)
                // The view with this id accepts input only while push is enabled.
                holder.itemView.findViewById<View>(R.id.deally_bop).isEnabled = enabled
            }
        }
    }

    class TopicCustomizationFragment : PushCustomizationFragment() {
        override fun topics() = pushManager.topics.map { PushTopicData(PushType.NEWS, it.id, it.name) }
    }

    /** Tracked weather channels, and a button that adds the one nearest to the device. */
    class WeatherCustomizationFragment : PushCustomizationFragment() {
        override fun topics() = pushManager.weatherManager.channels.map { PushTopicData(PushType.WEATHER, it.id, it.name) }

        /**
         * The find location button always comes last, after the topics.
         */
        override fun rows() = super.rows() + ButtonData(ButtonData.Purpose.FIND_LOCATION, R.string.push_find_location)

        override fun onButtonPressed(purpose: ButtonData.Purpose) {
            // Only the find location button is handled here; any other purpose goes to the host.
            if (purpose != ButtonData.Purpose.FIND_LOCATION) return super.onButtonPressed(purpose)
            // replace swaps only fragments, so the list stays in the frame and the search view is
            // added over it; nothing goes on the back stack, so popSearch takes it away.
            childFragmentManager.beginTransaction()
                    .replace(R.id.push_customization_frame, WeatherSearchFragment(), SEARCH_TAG)
                    .commit()
        }

        fun popSearch() {
            // Does nothing when no search fragment is showing.
            search()?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        }

        fun refreshSearch(location: Location?) {
            search()?.search(location)
        }

        /**
         * childFragmentManager throws when the fragment is not attached, hence the isAdded check.
         */
        private fun search() = if (isAdded) childFragmentManager.findFragmentByTag(SEARCH_TAG) as? WeatherSearchFragment else null

        private companion object {
            const val SEARCH_TAG = "weather_search"
        }
    }
}

/*
 * Connects StreamAdapter to home screen items that only need their data drawn. Factory makes one
 * ItemPresenter per data item. When the adapter attaches a view, the presenter calls its bind with
 * that data. ItemViewHolder lets a view holder act as that view, and LayoutViewHolderFactory
 * builds such holders around an inflated layout.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.newscycle.android.mln.streams.adapter.ListPresenter
import com.newscycle.android.mln.streams.adapter.PresentableViewHolder
import com.newscycle.android.mln.streams.adapter.StreamAdapter
import com.newscycle.android.mln.streams.adapter.ViewHolderFactory

/** Hands its data to the view: all most home screen items need. */
class ItemPresenter<D>(private val data: D) : ListPresenter<ItemPresenter.View<D>> {
    /**
     * bind runs on each attach, so each bind must set every part of the view it uses.
     */
    override fun attachView(view: View<D>) = view.bind(data)

    override fun detach() {}

    /**
     * A class literal cannot carry D, so the raw interface class is cast to the parameterised
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getViewType() = View::class.java as Class<View<D>>

    interface View<D> {
        fun bind(data: D)
    }

    open class Factory<D> : StreamAdapter.PresenterFactory<D, View<D>, ItemPresenter<D>> {
        override fun createPresenter(data: D) = ItemPresenter(data)

        /**
         * Accepts every item of its data class.
         */
        override fun canCreate(data: D) = true
    }
}

abstract class ItemViewHolder<D>(itemView: View) :
        PresentableViewHolder<ItemPresenter.View<D>, ItemPresenter<D>>(itemView), ItemPresenter.View<D>

/** Makes [VH]s around a view inflated from [layout]. */
class LayoutViewHolderFactory<VH : PresentableViewHolder<*, *>>(
        private val type: Class<VH>,
        @LayoutRes private val layout: Int,
        private val create: (View) -> VH
) : ViewHolderFactory<VH> {
    override fun createViewHolder(parent: ViewGroup) = create(parent.inflate(layout))

    override fun getViewHolderType() = type
}

/**
 * With attachToRoot false the parent only supplies layout params, and the caller adds the view
 * itself.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

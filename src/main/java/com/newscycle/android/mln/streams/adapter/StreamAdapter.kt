package com.newscycle.android.mln.streams.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import rx.Observable
import rx.Subscription

/** An item of a stream. */
interface StreamData {
    /** Lets an item take itself out of the stream that shows it. */
    fun interface Remover {
        fun remove(data: StreamData)
    }
}

interface ListPresenter<V> {
    fun attachView(view: V)

    fun detach()

    fun getViewType(): Class<V>
}

abstract class PresentableViewHolder<V, P : ListPresenter<V>>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var presenter: P? = null
}

interface ViewHolderFactory<VH : PresentableViewHolder<*, *>> {
    fun createViewHolder(parent: ViewGroup): VH

    fun getViewHolderType(): Class<VH>
}

/**
 * Shows each item through the first [Extension] whose data class and factory take it: the
 * extension's presenter is attached to a view holder of the extension's own view type. Items no
 * extension takes are left out; the shown items are worked out again on every notifyDataSetChanged,
 * and on each emission of a [Changing] factory while the adapter is attached.
 */
open class StreamAdapter(private val extensions: List<Extension>) : RecyclerView.Adapter<PresentableViewHolder<*, *>>() {
    private val hooks = ArrayList<Hook>()
    private var data: List<Any> = emptyList()
    private var shown: List<Pair<Any, Int>> = emptyList()
    private var changes: Subscription? = null

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                shown = data.mapNotNull { item ->
                    val type = extensions.indexOfFirst { it.takes(item) }
                    if (type >= 0 && isReady(item, extensions[type])) item to type else null
                }
            }
        })
    }

    open fun setData(data: List<Any>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun addHook(hook: Hook) = apply { hooks += hook }

    /** Whether [item] can be bound now; an item held back is shown after the next change. */
    protected open fun isReady(item: Any, extension: Extension) = true

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        changes = Observable.merge(extensions.mapNotNull { (it.presenterFactory as? Changing)?.changes() })
                .subscribe { notifyDataSetChanged() }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        changes?.unsubscribe()
    }

    override fun getItemCount() = shown.size

    override fun getItemViewType(position: Int) = shown[position].second

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            extensions[viewType].viewHolderFactory.createViewHolder(parent)

    override fun onBindViewHolder(holder: PresentableViewHolder<*, *>, position: Int) {
        val (item, type) = shown[position]
        onViewRecycled(holder)
        extensions[type].attach(item, holder)
        hooks.forEach { it.onBind(holder) }
    }

    override fun onViewRecycled(holder: PresentableViewHolder<*, *>) {
        holder.presenter?.detach()
        holder.presenter = null
    }

    interface PresenterFactory<D, V, P : ListPresenter<V>> {
        fun createPresenter(data: D): P

        fun canCreate(data: D): Boolean
    }

    /** A presenter factory whose canCreate answers change; [changes] emits on the main thread after each change. */
    interface Changing {
        fun changes(): Observable<*>
    }

    /** Runs on every bind, after the presenter is attached. */
    fun interface Hook {
        fun onBind(holder: RecyclerView.ViewHolder)
    }

    class Extension private constructor(
            private val dataClass: Class<*>,
            internal val presenterFactory: PresenterFactory<Any, Any?, ListPresenter<Any?>>,
            internal val viewHolderFactory: ViewHolderFactory<*>
    ) {
        internal fun takes(item: Any) = dataClass.isInstance(item) && presenterFactory.canCreate(item)

        @Suppress("UNCHECKED_CAST")
        internal fun attach(item: Any, holder: PresentableViewHolder<*, *>) {
            val presenter = presenterFactory.createPresenter(item)
            (holder as PresentableViewHolder<Any?, ListPresenter<Any?>>).presenter = presenter
            presenter.attachView(holder)
        }

        companion object {
            @Suppress("UNCHECKED_CAST")
            @JvmStatic
            fun <D, V, P : ListPresenter<V>> create(
                    dataClass: Class<D>,
                    presenterFactory: PresenterFactory<D, V, P>,
                    viewHolderFactory: ViewHolderFactory<out PresentableViewHolder<V, P>>
            ) = Extension(dataClass, presenterFactory as PresenterFactory<Any, Any?, ListPresenter<Any?>>, viewHolderFactory)
        }
    }
}

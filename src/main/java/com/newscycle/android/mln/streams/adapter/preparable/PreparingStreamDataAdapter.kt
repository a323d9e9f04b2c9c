package com.newscycle.android.mln.streams.adapter.preparable

import com.newscycle.android.mln.streams.adapter.StreamAdapter
import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.util.Collections
import java.util.IdentityHashMap

/** A presenter factory whose data has to load before it can be shown, e.g. a news list's articles. */
interface Preparable<D> {
    fun prepare(data: D): Completable
}

/** Holds back each item whose extension's factory is [Preparable] until the item is prepared. */
class PreparingStreamDataAdapter(extensions: List<StreamAdapter.Extension>) : StreamAdapter(extensions) {
    private val prepared = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    private val preparing = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())

    override fun isReady(item: Any, extension: StreamAdapter.Extension): Boolean {
        @Suppress("UNCHECKED_CAST")
        val preparer = extension.presenterFactory as? Preparable<Any> ?: return true
        if (item in prepared) return true
        if (preparing.add(item)) {
            preparer.prepare(item).observeOn(AndroidSchedulers.mainThread()).subscribe({
                preparing.remove(item)
                prepared.add(item)
                notifyDataSetChanged()
            }, {
                preparing.remove(item)
                Timber.w(it, "Unable to prepare %s", item)
            })
        }
        return false
    }
}

/*
 * Supplies the home screen's alert slots. A Factory keeps the latest alert loaded for each refresh
 * signal and, while that alert is not dismissed, creates an AlertPresenter for slot data. The
 * presenter fills an AlertViewHolder and handles its taps. Opening prefers the slot's own URI over
 * the alert's, and dismissing reports the alert and then removes the slot through its remover.
 */
package com.obdaro.android.mln.app.ui.stream.data

import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.openContent
import com.obdaro.mlndata.content.uri.MlnUri
import com.newscycle.android.mln.kotlin.extensions.context
import com.newscycle.android.mln.streams.adapter.ListPresenter
import com.newscycle.android.mln.streams.adapter.PresentableViewHolder
import com.newscycle.android.mln.streams.adapter.StreamAdapter
import com.newscycle.android.mln.streams.adapter.StreamData
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import timber.log.Timber

/** A slot at the top of the home screen for the alert its extension has loaded; a tap opens [uri], else the alert's. */
abstract class AlertStreamData(val remover: StreamData.Remover, val id: String, val uri: MlnUri?) : StreamData

/**
 * A slot with a fixed URI, which a tap opens instead of the alert's.
 */
class ContentAlertStreamData(remover: StreamData.Remover, id: String, uri: MlnUri) : AlertStreamData(remover, id, uri)

/**
 * A slot with no URI of its own, so a tap opens the alert's URI if the alert has one.
 */
class LiveTileStreamData(remover: StreamData.Remover, id: String) : AlertStreamData(remover, id, null)

class HomeAlert(val id: String, @StringRes val label: Int, val title: String?, val message: String?, val uri: MlnUri?)

class AlertPresenter(private val data: AlertStreamData, private val alert: HomeAlert, private val onDismiss: (HomeAlert) -> Unit) :
        ListPresenter<AlertPresenter.View> {
    override fun attachView(view: View) = view.setAlert(alert)

    override fun detach() {}

    override fun getViewType() = View::class.java

    fun open(context: Context) {
        (data.uri ?: alert.uri)?.let { context.openContent(it) }
    }

    /**
     * The callback runs before the slot is removed, so onDismiss sees the alert while its slot
     * still exists.
     */
    fun dismiss() {
        onDismiss(alert)
        data.remover.remove(data)
    }

    interface View {
        fun setAlert(alert: HomeAlert)
    }

    /**
     * Keeps the latest alert of [load], loaded again on each [refresh] signal; an item shows while
     * that alert is not dismissed. When one is there to show, [READY] tells the home screen, which
     * then inserts its alert items.
     */
    class Factory<D : AlertStreamData>(
            refresh: Observable<String>,
            load: () -> Observable<HomeAlert?>,
            private val isDismissed: (HomeAlert) -> Boolean,
            private val onDismiss: (HomeAlert) -> Unit
    ) : StreamAdapter.PresenterFactory<D, View, AlertPresenter>, StreamAdapter.Changing {
        private var alert: HomeAlert? = null
        private val changes = PublishSubject.create<HomeAlert?>()

        init {
            // switchMap drops a load that is still running when a new refresh arrives. A load
            // error becomes a null alert instead of ending the stream.
            refresh.switchMap { load().onErrorReturn { Timber.w(it, "Unable to load an alert"); null } }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // A null result clears the alert and emits a change but no READY; READY
                        // fires only for a loaded alert that is not dismissed.
                        alert = it
                        changes.onNext(it)
                        if (it != null && !isDismissed(it)) READY.onNext(it.id)
                    }
        }

        /**
         * Valid only after canCreate has returned true; with no alert, the non-null assertion
         * throws.
         */
        override fun createPresenter(data: D) = AlertPresenter(data, alert!!, onDismiss)

        /**
         * False when there is no alert or when it has been dismissed.
         */
        override fun canCreate(data: D) = alert?.let { !isDismissed(it) } ?: false

        override fun changes(): Observable<*> = changes

        companion object {
            /** Emits (on the main thread) the id of each alert there to show. */
            @JvmField
            val READY: PublishSubject<String> = PublishSubject.create()
        }
    }
}

class AlertViewHolder(itemView: android.view.View) : PresentableViewHolder<AlertPresenter.View, AlertPresenter>(itemView), AlertPresenter.View {
    private val label: TextView = itemView.findViewById(R.id.alert_label)
    private val title: TextView = itemView.findViewById(R.id.alert_title)
    private val message: TextView = itemView.findViewById(R.id.alert_message)

    init {
        // Taps do nothing while no presenter is attached.
        itemView.setOnClickListener { presenter?.open(context) }
        itemView.findViewById<android.view.View>(R.id.alert_dismiss).setOnClickListener { presenter?.dismiss() }
    }

    override fun setAlert(alert: HomeAlert) {
        label.setText(alert.label)
        title.text = alert.title
        message.text = alert.message
    }
}

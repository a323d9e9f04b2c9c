/*
 * Backs one push-topic row: it reads whether the user is subscribed to the row's channel, shows
 * that state on the attached view's switch, and applies the user's toggles. NEWS items go through
 * the topic calls, and every other type goes through the weather-channel calls. attachView has to
 * come first, because state reaches the UI only through viewRef. detach drops both the view and
 * the stream subscription.
 */
package com.obdaro.android.mln.app.ui.stream.subscription

import android.content.Context
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.mlndata.channels.PushManager
import com.newscycle.android.mln.kotlin.extensions.WeakRef
import com.newscycle.android.mln.streams.adapter.ListPresenter
import com.newscycle.android.mln.streams.adapter.StreamAdapter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SubscriptionPresenter(val data: PushTopicData): ListPresenter<SubscriptionPresenter.View>, Subscribable {
    private var viewRef: View? by WeakRef(null)
    private var subscription: Subscription? = null
    private var subscribed: Boolean = false

    /**
     * Picks the lookup by data.type and stores the answer in subscribed. If no view is attached,
     * the result is only stored and nothing is shown.
     */
    fun getSubscriptionState(context: Context) {
        subscribed = when (data.type) {
            PushType.NEWS -> isSubscribedToTopic(context, data.channelId)
            else -> isSubscribedToWeatherChannel(context, data.channelId)
        }

        viewRef?.setSwitchState(subscribed)

    }

    fun setDesiredSubscriptionState(context: Context, subscribe: Boolean){
        when(data.type){
            PushType.NEWS -> {
                if (subscribe) {
                    subscribeToTopic(context, data.channelId)
                } else {
                    unsubscribeFromTopic(context, data.channelId)
                }
            }
            else -> {
                if (subscribe) {
                    subscribeToWeatherChannel(context, data.channelId)
                } else {
                    unsubscribeFromWeatherChannel(context, data.channelId)
                }
            }
        }

        // Reads the state back right after the request, then reads it again on the main thread
        // each time the push stream reports REQUESTING. The previous stream subscription is
        // dropped first, so repeated toggles keep a single listener.
        getSubscriptionState(context)
        subscription?.unsubscribe()
        subscription = getPushStreamObservable().observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it.state == PushManager.UpdateResult.State.REQUESTING) {
                getSubscriptionState(context)
            }
        }

    }

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data)
    }

    override fun detach() {
        viewRef = null
        subscription?.unsubscribe()
    }

    override fun getViewType(): Class<View> = View::class.java

    interface View {

        fun setData(data: PushTopicData)

        fun setSwitchState(enabled: Boolean)
    }

    class Factory : StreamAdapter.PresenterFactory<PushTopicData, View, SubscriptionPresenter> {
        override fun createPresenter(data: PushTopicData): SubscriptionPresenter = SubscriptionPresenter(data)

        /**
         * Accepts every PushTopicData, so this factory never declines an item.
         */
        override fun canCreate(data: PushTopicData): Boolean = true
    }
}

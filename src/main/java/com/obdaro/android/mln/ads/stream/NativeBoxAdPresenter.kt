/*
 * Presents a NativeBoxAdData by handing its ad to the bound view, and supplies the factory
 * StreamAdapter uses to build one presenter per item.
 */
package com.obdaro.android.mln.ads.stream

import com.obdaro.android.mln.ads.mediation.NativeAd
import com.newscycle.android.mln.streams.adapter.ListPresenter
import com.newscycle.android.mln.streams.adapter.StreamAdapter

class NativeBoxAdPresenter(val data: NativeBoxAdData) : ListPresenter<NativeBoxAdPresenter.View> {

    override fun attachView(view: View) = view.setAd(data.ad)

    /**
     * Nothing is held between attach and detach.
     */
    override fun detach() {}

    override fun getViewType(): Class<View> = View::class.java

    interface View {
        fun setAd(ad: NativeAd)
    }

    class Factory : StreamAdapter.PresenterFactory<NativeBoxAdData, View, NativeBoxAdPresenter> {
        override fun createPresenter(data: NativeBoxAdData) = NativeBoxAdPresenter(data)

        /**
         * Every NativeBoxAdData is accepted.
         */
        override fun canCreate(data: NativeBoxAdData) = true
    }
}

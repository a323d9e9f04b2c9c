package com.obdaro.mlndata.content.homescreen

import com.obdaro.android.mln.application.network.NetworkService
import com.obdaro.android.tools.data.DataUtils
import rx.Single

/**
 * The home screen's pages of widgets, from the document at `<host>/homescreen/<appId>.json`. A
 * document that cannot be loaded gives an error configuration without pages.
 */
class HomescreenConfiguration(val pages: List<Page>, @Transient val error: Throwable? = null) {

    class Page(val live: Boolean, val widgets: List<Widget>)

    companion object {
        @JvmStatic
        fun create(network: NetworkService, host: String, appId: Int): Single<HomescreenConfiguration> =
                network.fetch("$host/homescreen/$appId.json")
                        .map { DataUtils.gson().fromJson(it, HomescreenConfiguration::class.java) }
                        .onErrorReturn { createErrorConfiguration(it) }

        @JvmStatic
        fun createErrorConfiguration(error: Throwable) = HomescreenConfiguration(emptyList(), error)
    }
}

package com.obdaro.mlndata.alerts

import com.obdaro.android.mln.application.network.NetworkService
import com.obdaro.android.tools.data.DataUtils
import rx.Observable

/** The live tiles: the JSON array of [LiveTile]s at [url] (the LIVE_TILE_URL setting; none when null). */
class AppAlertService(private val network: NetworkService, private val url: String?) {
    /** [uri] is an mln nav URI the tile leads to. */
    class LiveTile(val id: String, val title: String?, val message: String?, val uri: String?)

    /** The current live tile, or null when there is none. */
    fun getLiveTile(): Observable<LiveTile?> =
            if (url == null) Observable.just(null)
            else network.fetch(url).map { DataUtils.gson().fromJson(it, Array<LiveTile>::class.java).firstOrNull() }.toObservable()
}

/*
 * Provides the device location as an Observable of one fix. It uses the most recent cached fix
 * across all providers if one exists. Otherwise it asks the first enabled provider for a single
 * fresh update, cut off by the given timeout.
 */
package com.obdaro.android.mln.application.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import rx.Emitter
import rx.Observable
import java.util.concurrent.TimeUnit

/** The device location: the newest last-known fix, else one fresh fix within the timeout. */
class ObservableLocationService(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    fun getLocation(timeout: Long, unit: TimeUnit): Observable<Location> = Observable.defer {
        // Includes disabled providers; of two fixes timed 1000 and 5000, the one at 5000 wins.
        val last = manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        val provider = manager.getProviders(true).firstOrNull()
        when {
            last != null -> Observable.just(last)
            provider == null -> Observable.error(IllegalStateException("No location provider enabled"))
            else -> Observable.create<Location>({ emitter ->
                val listener = LocationListener { emitter.onNext(it); emitter.onCompleted() }
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                // Runs when the subscriber unsubscribes, including when the timeout fires, so the
                // listener is removed if no fix arrived.
                emitter.setCancellation { manager.removeUpdates(listener) }
            }, Emitter.BackpressureMode.LATEST).timeout(timeout, unit)
        }
    }
}

package com.obdaro.android.tools.rx

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.Subject

/** A named event bus: what is sent reaches the current subscribers of [asObservable]. */
class RxBus<T> private constructor(val name: String, private val subject: Subject<T, T>) {
    fun send(event: T) = subject.onNext(event)

    fun asObservable(): Observable<T> = subject.asObservable()

    companion object {
        @JvmStatic
        fun <T> publishBus(name: String): RxBus<T> = RxBus(name, PublishSubject.create<T>().toSerialized())
    }
}

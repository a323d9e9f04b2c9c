package com.newscycle.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/** Holds its value weakly: reads give null once the value is collected. */
class WeakRef<T>(initial: T?) : ReadWriteProperty<Any?, T?> {
    @Transient private var ref = WeakReference(initial)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = ref.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        ref = WeakReference(value)
    }
}

/** Holds its value weakly; reading it after it was collected throws. */
class CheckedWeakRef<T : Any>(value: T) : ReadOnlyProperty<Any?, T> {
    private val ref = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            ref.get() ?: throw IllegalStateException("${property.name} is no longer available")
}

/**
 * Gates writes to target properties: until [open], a wrapped property keeps what is written to it
 * and passes its latest value on at [open]; after that, writes pass on directly.
 */
class PropertyGate {
    private var isOpen = false
    private val held = LinkedHashMap<Any, () -> Unit>()

    fun <T> wrap(initial: T, target: KMutableProperty0<T>): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        private var value = initial

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
            if (isOpen) target.set(value) else held[this] = { target.set(this.value) }
        }
    }

    fun open() {
        isOpen = true
        held.values.forEach { it() }
        held.clear()
    }
}

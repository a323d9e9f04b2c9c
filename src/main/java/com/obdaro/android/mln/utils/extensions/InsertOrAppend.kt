package com.obdaro.android.mln.utils.extensions

/** Inserts [item] at [position], or appends it when [position] is past the end. */
@JvmName("insertOrAppendTo")
fun <T> MutableList<T>.insertOrAppend(item: T, position: Int) = insertOrAppend(this, item, position)

fun <T> insertOrAppend(list: MutableList<T>, item: T, position: Int) {
    if (position < list.size) list.add(position, item) else list.add(item)
}

package com.obdaro.android.mln.session.events

import org.threeten.bp.Instant

/** Something the session records; recorders pick what they log by the interfaces it implements. */
interface Event {
    val timestamp: Instant
}

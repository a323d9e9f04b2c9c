package com.obdaro.android.mln.session.events.view

import com.obdaro.android.mln.session.events.Event
import org.threeten.bp.Instant

/** An event about what is on screen, [name] naming the view. */
open class ViewEvent(override val timestamp: Instant, val name: String) : Event

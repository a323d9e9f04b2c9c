package com.obdaro.android.mln.session

import org.threeten.bp.Instant

/** The running session, as the recorders read it. */
class ReadableSessionInfo(val sessionId: String, val startTime: Instant)

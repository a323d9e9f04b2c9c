package com.obdaro.android.mln.session

/** The running session, as the recorders read it. */
class ReadableSessionInfo

package com.obdaro.android.mln.application.loading

/**
 * A loaded module: [applier] hands it to the loading activity on the main thread. [startMs] is
 * [AppLoadingActivity.getElapsedMs] when its loader started.
 */
class LoadingResult(val name: String, val startMs: Long, val applier: Applier) {
    fun interface Applier {
        fun apply(activity: AppLoadingActivity)
    }
}

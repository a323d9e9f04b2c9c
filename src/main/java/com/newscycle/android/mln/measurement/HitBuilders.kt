package com.newscycle.android.mln.measurement

/** Builds the parameters of one hit of [type]; the tracker adds its own when sending. */
abstract class HitBuilder<T : HitBuilder<T>>(type: String) {
    private val hit = hashMapOf("t" to type)

    @Suppress("UNCHECKED_CAST")
    protected fun set(key: String, value: String): T = apply { hit[key] = value } as T

    fun build(): Map<String, String> = HashMap(hit)
}

class EventBuilder : HitBuilder<EventBuilder>("event") {
    fun setCategory(category: String) = set("ec", category)

    fun setAction(action: String) = set("ea", action)

    fun setLabel(label: String) = set("el", label)

    fun setValue(value: String) = set("ev", value)
}

class ScreenViewBuilder : HitBuilder<ScreenViewBuilder>("screenview") {
    /** Starts a new session with this hit. */
    fun setNewSession() = set("sc", "start")

    fun setScreenName(screenName: String) = set("cd", screenName)
}

class PageViewBuilder : HitBuilder<PageViewBuilder>("pageview") {
    fun setPageName(pageName: String) = set("dp", pageName)

    fun setPageTitle(pageTitle: String) = set("dt", pageTitle)
}

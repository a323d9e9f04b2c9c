package com.obdaro.ads.config.constants

/** Where an ad is shown; its lowercased name is the ad unit's folder on the ad service. */
enum class ContextId {
    ARTICLE,
    FRONT_PAGE
}

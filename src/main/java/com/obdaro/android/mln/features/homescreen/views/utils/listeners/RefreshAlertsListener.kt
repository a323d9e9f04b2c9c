package com.obdaro.android.mln.features.homescreen.views.utils.listeners

/** A home screen that loads its alerts again on [refreshAlerts] and adds its alert items on [insertAlerts]. */
interface RefreshAlertsListener {
    fun refreshAlerts()

    fun insertAlerts()
}

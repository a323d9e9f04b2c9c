package com.obdaro.android.tools.data

import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {
    /**
     * The device's first non-loopback address: IPv4 when [useIPv4], else IPv6 (upper case, without
     * its scope). Empty when there is none.
     */
    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String = NetworkInterface.getNetworkInterfaces().asSequence()
            .flatMap { it.inetAddresses.asSequence() }
            .filter { !it.isLoopbackAddress && (it is Inet4Address) == useIPv4 }
            .map { if (useIPv4) it.hostAddress else it.hostAddress.substringBefore('%').uppercase() }
            .firstOrNull().orEmpty()
}

/*
 * Checks whether the app holds a runtime permission, where each Permission groups alternative
 * manifest permissions.
 */
package com.obdaro.android.mln.application.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionManager {
    /** A runtime permission: granted when any of its [names] is. */
    enum class Permission(vararg val names: String) {
        /**
         * Coarse alone is enough, since isGranted is true when either location permission is held.
         */
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        enum class Status { GRANTED, DENIED }
    }

    fun isGranted(context: Context, permission: Permission) =
            permission.names.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

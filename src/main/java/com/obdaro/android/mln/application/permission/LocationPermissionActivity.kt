/*
 * Base activity for screens that need a runtime permission. requestPermission either reports
 * GRANTED at once or starts the system dialog and marks a request as pending. The result callback
 * maps the request code back to its Permission, clears the pending flag and reports GRANTED or
 * DENIED through onPermissionStatus.
 */
package com.obdaro.android.mln.application.permission

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.obdaro.android.mln.application.permission.PermissionManager.Permission

/** Asks for runtime permissions and reports each outcome to [onPermissionStatus]. */
abstract class LocationPermissionActivity : AppCompatActivity() {
    private var requesting = false

    abstract fun onPermissionStatus(permission: Permission, status: Permission.Status)

    fun isRequesting(activity: LocationPermissionActivity) = activity.requesting

    /** Reports GRANTED at once when already granted, else asks the user. */
    fun requestPermission(permission: Permission, activity: LocationPermissionActivity) {
        if (PermissionManager.isGranted(activity, permission)) {
            activity.onPermissionStatus(permission, Permission.Status.GRANTED)
        } else {
            activity.requesting = true
            // The request code is the enum ordinal plus one, so LOCATION uses 1.
            ActivityCompat.requestPermissions(activity, permission.names, permission.ordinal + 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes with no matching Permission, such as 0, return before the flag is cleared or
        // anything is reported.
        val permission = Permission.values().getOrNull(requestCode - 1) ?: return
        requesting = false
        // Granted when any name is granted, matching PermissionManager; an empty result array
        // reports DENIED.
        val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        onPermissionStatus(permission, if (granted) Permission.Status.GRANTED else Permission.Status.DENIED)
    }
}

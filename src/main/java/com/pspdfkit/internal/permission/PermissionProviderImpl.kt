/*
 * Answers permission and feature queries through the application's PackageManager and
 * ContextCompat.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.PackageManagerExtensions

internal class PermissionProviderImpl(context: Context) : PermissionProvider {
    /**
     * Keeps the application context rather than the passed one, so holding the provider does not
     * keep an Activity alive.
     */
    private val context = context.applicationContext

    override fun hasFeature(feature: String): Boolean = context.packageManager.hasSystemFeature(feature)

    override fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Reads the package's requested permissions and returns false when that list is null or the
     * package lookup throws NameNotFoundException.
     */
    override fun hasPermissionInManifest(requiredPermission: String): Boolean {
        try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val requestedPermissions =
                PackageManagerExtensions.getSupportPackageInfo(packageManager, packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions ?: return false
            return requestedPermissions.any { it == requiredPermission }
        } catch (exception: PackageManager.NameNotFoundException) {
        }
        return false
    }
}

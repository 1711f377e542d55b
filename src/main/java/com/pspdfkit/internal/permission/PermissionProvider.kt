/*
 * Defines checks for device features, granted permissions and permissions declared in the
 * manifest. Both the companion implementation function and the top-level createPermissionProvider
 * return a PermissionProviderImpl bound to the given context.
 */
package com.pspdfkit.internal.permission

import android.content.Context

public interface PermissionProvider {

    public fun hasFeature(feature: String): Boolean

    public fun hasPermission(permission: String): Boolean

    public fun hasPermissionInManifest(requiredPermission: String): Boolean

    public companion object {
        public fun implementation(context: Context): PermissionProvider = PermissionProviderImpl(context)
    }
}

public fun createPermissionProvider(context: Context): PermissionProvider = PermissionProvider.implementation(context)

package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.utilities.FragmentUtils

/**
 * Shows a dialog that explains to the user which permissions need to be granted and request the missing one(s).
 * Redirects the user to app permissions settings if they ticked the "never show again" option.
 */
internal class AndroidPermissionDialogHandler(
    private val permissions: Array<String>,
    @StringRes private val rationaleStringRes: Int
) : AndroidPermissionHandler {
    private fun hasPermissions(permissionProvider: PermissionProvider): Boolean =
        permissions.all(permissionProvider::hasPermission)

    override fun handlesPermission(permission: String): Boolean = permission in permissions

    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    ) {
        // When every permission is already granted, the callback runs at once and no fragment is
        // created or added.
        if (hasPermissions(permissionProvider)) {
            callback(true)
        } else {
            // Reuses a fragment already added under the tag, so repeated requests share one
            // fragment; the newest callback and rationale replace earlier ones. Anything under
            // this tag must be a PermissionFragment, or the cast throws.
            val fragment =
                (fragmentManager.findFragmentByTag(FRAGMENT_TAG)
                    ?: PermissionFragment.newInstance(permissions)) as PermissionFragment
            fragment.apply {
                onPermissionGrantedCallback = callback
                permissionsRationale = rationaleStringRes
            }
            // Posted, so the transaction and launch run later on the main thread rather than
            // inside this call.
            Handler(Looper.getMainLooper()).post {
                // Added at once (when not yet added), so its result launchers exist before the launch.
                FragmentUtils.addFragment(fragmentManager, fragment, FRAGMENT_TAG, true)
                // Launch the request only if none is pending.
                if (!fragment.hasPendingRequest) {
                    fragment.requestPermissions()
                }
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG =
            "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }
}

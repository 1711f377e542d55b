/*
 * Hosts a runtime permission request so it can be restored on recreation: the permission list
 * travels in the arguments, while the pending flag and rationale text id go into the saved state.
 * Launchers are registered in onCreate, and requestPermissions starts the system prompt. The
 * result handler decides whether the request was granted, and on refusal may show a dialog that
 * opens the app settings. finish reports to the callback and removes the fragment, deferring the
 * removal to onResume when the fragment is not resumed.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.FragmentUtils

/** Made by [newInstance], so the system can make it again, with its permissions, on recreation. */
internal class PermissionFragment : Fragment() {
    /**
     * Throws if the fragment was made without the arguments that newInstance sets.
     */
    val permissions: Array<String>
        get() = requireArguments().getStringArray(ARG_PERMISSIONS)!!
    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var settingsMenuLauncher: ActivityResultLauncher<Intent>
    var permissionsRationale: Int = 0
    var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null
    var hasPendingRequest: Boolean = false
        private set
    private var shouldFinish: Boolean = false

    /**
     * The callback runs at once; when the fragment isn't resumed, removal is postponed by setting
     * shouldFinish, which onResume checks.
     */
    private fun finish(granted: Boolean) {
        onPermissionGrantedCallback?.invoke(granted)
        if (isResumed) {
            if (isAdded) {
                FragmentUtils.removeFragment(parentFragmentManager, this, false)
            }
        } else {
            shouldFinish = true
        }
    }

    private fun showPermissionSettingsDialog(context: Context?) {
        if (context == null) return
        AlertDialog.Builder(context)
            .setMessage(context.getString(permissionsRationale))
            .setNegativeButton(context.getString(R.string.pspdf__cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(context.getString(R.string.pspdf__open_settings)) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                // The settings result is ignored and finish(false) follows right away, so the
                // caller is told of a refusal even if the user then grants the permission in
                // settings.
                settingsMenuLauncher.launch(intent)
                finish(false)
            }
            .setOnCancelListener {
                finish(false)
            }
            .setCancelable(true)
            .show()
    }

    /**
     * True when any requested permission is not one of the external storage handler's permissions,
     * e.g. RECORD_AUDIO; for the storage set it is false, so a single granted entry is enough.
     */
    private val requiresAllPermissionsGranted
        get() =
            permissions.any {
                !AndroidPermissionHandler.externalStoragePermissionHandler.handlesPermission(it)
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring the pending flag keeps the handler from launching a second request after
        // recreation.
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_PENDING_REQUEST, false) ?: false
        // Without saved state, the value the handler assigned stays in place.
        permissionsRationale = savedInstanceState?.getInt(STATE_RATIONALE) ?: permissionsRationale

        permissionsRequestLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grantResults: Map<String, Boolean> ->
            hasPendingRequest = false
            val granted =
                if (!requiresAllPermissionsGranted) {
                    // Example: a storage request with read granted and write denied gives true.
                    grantResults.isNotEmpty() && grantResults.values.any { it }
                } else {
                    // A result map whose size differs from the request, such as an empty map,
                    // counts as refused.
                    if (grantResults.size != permissions.size) {
                        false
                    }
                    else if (grantResults.isEmpty()) {
                        true
                    }
                    else {
                        grantResults.values.all { it }
                    }
                }

            // User refused to grant a permissions. Ask them if they would like to redirect them to the settings.
            if (!granted) {
                // Always ask the first one
                val permission = permissions.first()
                // The `shouldShowRequestPermissionRationale` returns false when user requests
                // that `never show again` tick in the dialog.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    // The settings dialog appears only when the system will no longer show its own
                    // prompt. It calls finish(false) when it is cancelled or has opened the settings.
                    showPermissionSettingsDialog(context)
                } else {
                    finish(false)
                }
            } else {
                finish(true)
            }
        }

        // Registered in onCreate along with the other launcher, since AndroidX requires result
        // launchers to be registered before the fragment is started.
        settingsMenuLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // no-op
            }
    }

    override fun onResume() {
        super.onResume()
        // Completes a removal that finish postponed while the fragment was not resumed.
        if (shouldFinish) {
            shouldFinish = false
            if (isAdded) {
                FragmentUtils.removeFragment(parentFragmentManager, this, false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PENDING_REQUEST, hasPendingRequest)
        outState.putInt(STATE_RATIONALE, permissionsRationale)
    }

    /**
     * The pending flag is set before launching, so the handler's check and the saved state treat
     * the request as in progress until the result arrives.
     */
    fun requestPermissions() {
        hasPendingRequest = true
        permissionsRequestLauncher.launch(permissions)
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 9041
        private const val REQUEST_PERMISSION_SETTING = 9042

        /** Flag that is used to prevent trying to request permissions twice.  */
        private const val STATE_PENDING_REQUEST = "hasPendingRequest"
        private const val STATE_RATIONALE = "permissionsRationale"
        private const val ARG_PERMISSIONS = "permissions"

        fun newInstance(permissions: Array<String>): PermissionFragment =
            PermissionFragment().apply { arguments = bundleOf(ARG_PERMISSIONS to permissions) }
    }
}

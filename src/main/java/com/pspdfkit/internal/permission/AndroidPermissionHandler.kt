/*
 * Declares the contract for objects that check and request a set of runtime permissions, and
 * supplies two ready-made handlers backed by AndroidPermissionDialogHandler. Each companion
 * property is a getter, so every read builds a new handler. Callers get the outcome through the
 * callback rather than a return value.
 */
package com.pspdfkit.internal.permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R

internal interface AndroidPermissionHandler {

    fun handlesPermission(permission: String): Boolean
    fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    )

    companion object {
        // From Android Q onward only the read permission is requested; below it, write access is
        // requested too, so the array has two entries.
        val externalStoragePermissionHandler: AndroidPermissionHandler
            get() = AndroidPermissionDialogHandler(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                } else {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                },
                R.string.pspdf__permission_rationale_local_access_denied_permanently
            )

        val recordAudioPermissionHandler: AndroidPermissionHandler
            get() = AndroidPermissionDialogHandler(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                R.string.pspdf__permission_rationale_record_audio_denied_permanently
            )
    }
}

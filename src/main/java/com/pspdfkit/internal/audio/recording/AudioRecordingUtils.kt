/*
 * Reports whether recording is possible at all, from the device's features and the app's manifest;
 * the run-time grant is a separate step.
 */
package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.internal.permission.PermissionProvider

/**
 * Sound annotations can be recorded only on a device with a microphone, by an app whose manifest
 * asks for the microphone permission (it is requested at run time before recording).
 */
internal fun canRecordAudio(context: Context): Boolean {
    val permissionProvider = PermissionProvider.implementation(context)
    return permissionProvider.hasFeature(PackageManager.FEATURE_MICROPHONE) &&
        permissionProvider.hasPermissionInManifest(Manifest.permission.RECORD_AUDIO)
}

/*
 * Chooses the getPackageInfo overload by API level. From Android 13 (TIRAMISU) the int flags are
 * wrapped as a long in PackageInfoFlags. Below that, the older int overload is called.
 */
package com.pspdfkit.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * [PackageManager] calls that take the form each Android version supports.
 */
internal object PackageManagerExtensions {
    /**
     * [PackageManager.getPackageInfo] with int flags on every version; throws
     * [PackageManager.NameNotFoundException] for an unknown package.
     */
    @JvmStatic
    fun getSupportPackageInfo(packageManager: PackageManager, packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, flags)
        }
}

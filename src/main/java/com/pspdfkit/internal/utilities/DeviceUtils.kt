/*
 * Checks a dialog's dimension resources against the display size in pixels.
 */
package com.pspdfkit.internal.utilities

import android.content.res.Resources
import androidx.annotation.DimenRes

/** Facts about the device's screen. */
object DeviceUtils {
    /** Whether the screen is at least as large as a dialog of the given width and height. */
    @JvmStatic
    fun hasSpaceForDialog(resources: Resources, @DimenRes widthRes: Int, @DimenRes heightRes: Int): Boolean {
        val metrics = resources.displayMetrics
        // Both dimensions must fit, and both sides are compared in pixels, so a 600 dp width at
        // density 2 needs 1200 px.
        return metrics.widthPixels >= resources.getDimensionPixelSize(widthRes) &&
            metrics.heightPixels >= resources.getDimensionPixelSize(heightRes)
    }
}

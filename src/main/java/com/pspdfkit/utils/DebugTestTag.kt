/*
 * Adds a test tag only when the running application carries FLAG_DEBUGGABLE. The flag is read from
 * the current context inside composed, and apps without it get an empty Modifier.
 */
package com.pspdfkit.utils

import android.content.pm.ApplicationInfo
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag

/** Tags the element with [name] for UI tests, in debuggable applications only. */
fun Modifier.debugTestTag(name: String): Modifier = composed {
    val debuggable = LocalContext.current.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    if (debuggable) testTag(name) else Modifier
}

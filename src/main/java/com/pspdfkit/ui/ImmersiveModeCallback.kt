/*
 * Holds one listener for immersive mode; Implementation.setImmersiveMode calls it only when the
 * mode actually changes.
 */
package com.pspdfkit.ui

/** Told when the viewer enters or leaves immersive mode (its user interface hidden). */
fun interface ImmersiveModeCallback {
    fun isImmersiveModeEnabled(enabled: Boolean)
}

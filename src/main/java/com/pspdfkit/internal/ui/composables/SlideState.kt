/*
 * Describes a slide as NONE, UP or DOWN.
 */
package com.pspdfkit.internal.ui.composables

internal enum class SlideState {
    NONE,
    UP,
    DOWN;
}

/*
 * Names two conditions for scroll gesture propagation: ContentEdge and NotZoomed.
 */
package com.pspdfkit.internal.ui.composables

internal enum class ScrollGesturePropagation {
    ContentEdge,
    NotZoomed
}

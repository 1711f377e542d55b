/*
 * Shared zero-argument function object whose invoke has an empty body.
 */
package com.pspdfkit.internal.ui.annotations

internal object AnnotationsListPreviewNoop : () -> Unit {
    override fun invoke() {}
}

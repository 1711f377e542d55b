/*
 * A singleton function object that does nothing when invoked.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

internal object CustomStampCreatorPreviewOnClose : () -> Unit {
    override operator fun invoke() {
        // No op.
    }
}

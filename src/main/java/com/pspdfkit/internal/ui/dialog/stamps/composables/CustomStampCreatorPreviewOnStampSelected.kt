/*
 * A singleton function object that takes a StampPickerItem and ignores it when invoked.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import com.pspdfkit.annotations.stamps.StampPickerItem

internal object CustomStampCreatorPreviewOnStampSelected : (StampPickerItem) -> Unit {
    override operator fun invoke(item: StampPickerItem) {
        // No op.
    }
}

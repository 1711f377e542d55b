/*
 * Singleton taking an item, a target item and an Int movement, and ignoring all three.
 */
package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

internal object AnnotationsListPreviewItemsChanged : (ListItem, ListItem, Int) -> Unit {
    override fun invoke(item: ListItem, target: ListItem, movement: Int) {
        // No-op.
    }
}

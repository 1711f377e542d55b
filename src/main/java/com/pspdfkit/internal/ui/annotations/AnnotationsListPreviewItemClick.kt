/*
 * Shared singleton that accepts a ListItem, ignores it and does nothing.
 */
package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

internal object AnnotationsListPreviewItemClick : (ListItem) -> Unit {
    override fun invoke(item: ListItem) {
        // No-op.
    }
}

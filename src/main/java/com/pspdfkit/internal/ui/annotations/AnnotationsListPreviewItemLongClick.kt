/*
 * Singleton (ListItem) -> Unit whose invoke ignores its argument and has no effect.
 */
package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

internal object AnnotationsListPreviewItemLongClick : (ListItem) -> Unit {
    override fun invoke(item: ListItem) {
        // No-op.
    }
}

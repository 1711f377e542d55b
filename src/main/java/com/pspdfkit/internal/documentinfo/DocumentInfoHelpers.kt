/*
 * Decides what the document info list shows. An item with a blank value is hidden, unless editing
 * mode lets it be filled in. A group is hidden when every item is, which includes a group with no
 * items at all, since all on an empty list is true. Group icons come from the state's theme.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem

/** Gives the group the theme's icon for its type, once a theme is applied. */
internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon(state: DocumentInfoState) {
    // Without a theme, the group keeps whatever icon it already had.
    val theme = state.theme ?: return
    iconResourceId = when (type) {
        DocumentInfoGroup.Type.CONTENT -> theme.documentInfoContentIcon
        DocumentInfoGroup.Type.CHANGES -> theme.documentInfoChangesIcon
        DocumentInfoGroup.Type.PAGES -> theme.documentInfoPagesIcon
    }
}

/** An item without a value is hidden, unless it is being edited and may be filled in. */
private fun DocumentInfoItem.isHidden(isInEditingMode: Boolean) = value.isBlank() && !(isInEditingMode && isEditable)

/** A group is hidden when all of its items are. */
@Suppress("UNUSED_PARAMETER")
internal fun DocumentInfoGroup.shouldHideGroup(context: Context, isInEditingMode: Boolean): Boolean =
    items.all { it.isHidden(isInEditingMode) }

/**
 * For example, a blank editable item shows while in editing mode and hides outside it; a blank
 * read-only item always hides.
 */
internal fun DocumentInfoItem.shouldHideItem(state: DocumentInfoState): Boolean = isHidden(state.isInEditingMode)

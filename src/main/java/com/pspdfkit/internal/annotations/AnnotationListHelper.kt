/*
 * Helpers for the annotation list. One cuts the flat list of page headers and annotation items
 * down to the section that holds a selected item. The others build bottom-bar and item styling
 * from the outline theme, or pick out the annotation items of one page.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.annotations.AnnotationListBottomBarStyling
import com.pspdfkit.internal.ui.annotations.AnnotationListItemStyling
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Returns the items lying between the page header above the selected item and the next page header.
 *
 * @return Sub list of [items] between the surrounding page headers.
 */
internal fun calculateItemsBetweenHeaders(selectedItemIndex: Int, items: List<ListItem>): List<ListItem> {
    // Each index keeps its starting value when no header is found in that direction. With no
    // header below, the slice runs to the end of the list, but a header must lie at or above
    // selectedItemIndex, because subList rejects -1.
    var startIndex = -1
    var endIndex = items.size

    // Find the start index (header above it).
    for (i in selectedItemIndex downTo 0) {
        if (items[i].isHeader()) {
            startIndex = i + 1
            break
        }
    }

    // Find the end index (header below it).
    for (i in selectedItemIndex until items.size) {
        if (items[i].isHeader()) {
            endIndex = i
            break
        }
    }

    // Example: for [H0, A, B, H1, C] and selectedItemIndex 1, H0 gives startIndex 1 and H1 gives
    // endIndex 3, so the result is [A, B]. The returned list is a view backed by items.
    return items.subList(startIndex, endIndex)
}

internal fun OutlineViewThemeConfiguration.getAnnotationListBottomBarStyling(isEditModeActive: Boolean): AnnotationListBottomBarStyling {
    return AnnotationListBottomBarStyling(
        backgroundColor = annotationsBarBackgroundColor,
        iconColor = annotationsBarIconColor,
        editingIcon = if (isEditModeActive) annotationsDoneIcon else annotationsEditIcon,
    )
}

internal fun OutlineViewThemeConfiguration.getAnnotationListItemStyling(): AnnotationListItemStyling {
    return AnnotationListItemStyling(
        backgroundColor = backgroundColor,
        defaultTextColor = defaultTextColor,
        defaultInfoTextColor = ColorUtils.brightenColor(defaultTextColor),
        dragHandleIcon = annotationsDragHandleIcon,
        dragHandleIconColor = annotationsDragHandleIconColor,
    )
}

internal fun List<ListItem>.getAnnotationsListItemsForPageIndex(pageIndex: Int): List<ListItem.AnnotationListItem> {
    // Header items and any other ListItem kinds are dropped, and the remaining items keep their
    // order in the list.
    return filterIsInstance<ListItem.AnnotationListItem>()
        .filter { it.pageIndex == pageIndex }
}

internal fun ListItem.isHeader(): Boolean {
    return this is ListItem.PageHeaderListItem
}

/*
 * Builds the background shown behind a bookmark row while it is swiped, and draws the delete
 * background only in editing mode. It passes the current dismiss direction and the theme's delete
 * colour and icon to SwipeDeleteBackground, sized with the item height and paddings from
 * BookmarkListValues so that it lines up with the row.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

/**
 * Function to draw the background content for swiping to delete a bookmark.
 */
@Composable
@OptIn(ExperimentalMaterialApi::class)
internal fun swipeDeleteBackgroundContent(
    dismissState: DismissState,
    theme: OutlineViewThemeConfiguration,
    bookmarkListValues: BookmarkListValues,
    isEditing: State<Boolean>,
): @Composable RowScope.() -> Unit {
    return {
        // Outside editing mode the lambda emits nothing, so any swipe reveals an empty background.
        if (isEditing.value) {
            SwipeDeleteBackground(
                dismissDirection = dismissState.dismissDirection,
                backgroundColor = theme.bookmarksDeleteBackgroundColor,
                deleteIcon = theme.bookmarksDeleteIcon,
                styling = SwipeDeleteBackgroundStyling(
                    horizontalPadding = bookmarkListValues.itemHorizontalPadding,
                    verticalPadding = bookmarkListValues.itemVerticalPadding,
                ),
                modifier = Modifier
                    .height(bookmarkListValues.bookmarkItemHeight)
                    .fillMaxWidth()
            )
        }
    }
}

/*
 * Draws a bottom bar row with an add-bookmark icon button at the start and an edit icon button at
 * the end. Colors, icons and dimensions come from BookmarkListBottomBarStyling and
 * BookmarkListValues, and clicks go to the caller's callbacks. The three Boolean flags decide
 * which buttons are enabled, dimmed or shown. A preview renders the bar with every flag set to
 * true.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.utils.debugTestTag

/** Alpha applied to enabled bottom bar items. */
private const val ENABLED_ITEM_ALPHA_FLOAT: Float = 1f

/** Alpha applied to disabled bottom bar items. */
private const val DISABLED_ITEM_ALPHA_FLOAT: Float = 0.5f

/**
 * A bottom bar for the `BookmarkListComposable` with a button to add a new bookmark
 * and a button to edit the bookmarks.
 */
@Composable
internal fun BookmarkListBottomBar(
    styling: BookmarkListBottomBarStyling,
    onAddBookmark: () -> Unit,
    onEditBookmark: () -> Unit,
    isEditButtonEnabled: Boolean,
    isAddButtonEnabled: Boolean,
    isBookmarkEditingEnabled: Boolean,
    values: BookmarkListValues,
    modifier: Modifier,
) {
    // The caller's modifier is extended with the styling background, converted from an ARGB Int by
    // Color(Int), plus elevation and height from values; SpaceBetween pushes the two buttons to
    // opposite ends.
    Row(
        modifier = modifier
            .background(color = Color(styling.backgroundColor))
            .shadow(elevation = values.bottomBarElevation)
            .height(values.bottomBarHeight),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Enabled only when both flags are true, so turning off bookmark editing disables adding
        // even if isAddButtonEnabled is true.
        IconButton(
            onClick = onAddBookmark,
            modifier = Modifier.debugTestTag(name = "Add Bookmark Button"),
            enabled = isAddButtonEnabled && isBookmarkEditingEnabled,
        ) {
            // When editing is off the icon is left out rather than dimmed, so this button stays as
            // an empty slot and the edit button keeps its end position.
            if (isBookmarkEditingEnabled) {
                // Inside this branch editing is on, so the alpha depends only on
                // isAddButtonEnabled; for example, a disabled add button gets iconColor at 0.5
                // alpha.
                Icon(
                    painter = painterResource(styling.addIcon),
                    contentDescription = stringResource(R.string.pspdf__add_bookmark),
                    tint = Color(styling.iconColor).copy(
                        alpha = if (isAddButtonEnabled) ENABLED_ITEM_ALPHA_FLOAT else DISABLED_ITEM_ALPHA_FLOAT,
                    ),
                )
            }
        }

        // Unlike the add button, this one ignores isBookmarkEditingEnabled, so its state comes
        // from isEditButtonEnabled alone.
        IconButton(
            onClick = onEditBookmark,
            modifier = Modifier.debugTestTag(name = "Edit Bookmark Button"),
            enabled = isEditButtonEnabled,
        ) {
            // The icon is always drawn, at full alpha when enabled and at 0.5 alpha when disabled.
            Icon(
                painter = painterResource(styling.editingIcon),
                contentDescription = stringResource(R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(
                    alpha = if (isEditButtonEnabled) ENABLED_ITEM_ALPHA_FLOAT else DISABLED_ITEM_ALPHA_FLOAT,
                ),
            )
        }
    }
}

@Composable
@Preview
fun BookmarkListBottomBarPreview() {
    // The context resolves the color resources for the styling and also builds BookmarkListValues.
    val context = LocalContext.current
    // With every flag true, both buttons are enabled and show white icons at full alpha on a dark
    // blue bar.
    BookmarkListBottomBar(
        styling = BookmarkListBottomBarStyling(
            backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
            addIcon = R.drawable.pspdf__ic_add,
            editingIcon = R.drawable.pspdf__ic_edit,
            iconColor = ContextCompat.getColor(context, R.color.pspdf__color_white),
        ),
        onAddBookmark = {},
        onEditBookmark = {},
        isEditButtonEnabled = true,
        isAddButtonEnabled = true,
        isBookmarkEditingEnabled = true,
        values = BookmarkListValues(context, LocalDensity.current),
        modifier = Modifier.fillMaxWidth(),
    )
}

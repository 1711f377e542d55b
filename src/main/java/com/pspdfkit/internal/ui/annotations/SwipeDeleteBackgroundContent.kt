package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

/**
 * Shows the [SwipeDeleteBackground] when the item is editable and being edited.
 * Otherwise, it shows nothing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun RowScope.SwipeDeleteBackgroundContent(
    isItemEditableAndEditing: Boolean,
    dismissState: DismissState,
    theme: OutlineViewThemeConfiguration,
    values: AnnotationListValues
) {
    // If the item is not both editable and being edited, nothing is emitted, so a swipe reveals no
    // delete background.
    if (isItemEditableAndEditing) {
        // The current dismiss direction is passed through together with the theme's delete color
        // and icon.
        SwipeDeleteBackground(
            dismissState.dismissDirection,
            theme.bookmarksDeleteBackgroundColor,
            theme.annotationsDeleteIcon,
            SwipeDeleteBackgroundStyling(),
            // Span the full width at the height of a list item.
            Modifier.height(values.listItemHeight).fillMaxWidth()
        )
    }
}

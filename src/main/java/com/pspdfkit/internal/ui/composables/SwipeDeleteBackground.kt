/*
 * Draws the background behind a row that is being swiped to delete. It is a coloured Box whose
 * icon sits at the end for an end-to-start swipe and at the start otherwise, with the padding that
 * SwipeDeleteBackgroundStyling gives.
 */
package com.pspdfkit.internal.ui.composables

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DismissDirection
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Paddings of the delete icon inside the swipe background. */
internal data class SwipeDeleteBackgroundStyling(
    val horizontalPadding: Dp = 16.dp,
    val verticalPadding: Dp = 8.dp,
)

/**
 * What a list row uncovers while it is swiped away: the delete colour, with the delete icon on the
 * side the row leaves. Nothing while the row is not being swiped.
 */
@Composable
internal fun SwipeDeleteBackground(
    dismissDirection: DismissDirection?,
    @ColorInt backgroundColor: Int,
    @DrawableRes deleteIcon: Int,
    styling: SwipeDeleteBackgroundStyling,
    modifier: Modifier,
) {
    /**
     * A null direction means no swipe is under way, so nothing is composed.
     */
    dismissDirection ?: return
    Box(
        modifier = modifier.background(Color(backgroundColor)),
        contentAlignment = if (dismissDirection == DismissDirection.EndToStart) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // Tinted white whatever the icon's own colours; contentDescription is null, so
        // accessibility services do not announce it.
        Icon(
            painter = painterResource(deleteIcon),
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.padding(horizontal = styling.horizontalPadding, vertical = styling.verticalPadding),
        )
    }
}

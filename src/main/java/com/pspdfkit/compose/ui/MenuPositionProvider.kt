/*
 * Places a popup so its bottom center sits at the anchor's top-left plus the given offset, keeps
 * it inside the anchor bounds where it fits, and reports through setDropDownAnchor the popup's
 * top-right corner in left-to-right layouts or its top-left corner in right-to-left ones.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Provides the position of a [PopupMenu].
 */
internal class MenuPositionProvider(
    private val offset: IntOffset,
    private val setDropDownAnchor: (IntOffset) -> Unit
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val anchor = anchorBounds.topLeft + offset

        val bottomCenter = IntOffset(
            x = popupContentSize.width / 2,
            y = popupContentSize.height
        )

        // For example, top-left (0,0), offset (100,200) and content 80x40 give (60,160).
        val position = anchor - bottomCenter

        // coerceIn throws when the popup is wider or taller than the anchor bounds, because the
        // maximum then falls below the minimum; in that case the unclamped position is used.
        val safeOffset = try {
            IntOffset(
                x = position.x.coerceIn(
                    minimumValue = anchorBounds.left,
                    maximumValue = anchorBounds.right - popupContentSize.width
                ),
                y = position.y.coerceIn(
                    minimumValue = anchorBounds.top,
                    maximumValue = anchorBounds.bottom - popupContentSize.height
                )
            )
        } catch (e: Exception) {
            position
        }

        when (layoutDirection) {
            LayoutDirection.Ltr -> setDropDownAnchor(
                safeOffset + IntOffset(
                    popupContentSize.width, 0
                )
            )

            LayoutDirection.Rtl -> setDropDownAnchor(safeOffset)
        }

        return safeOffset
    }
}

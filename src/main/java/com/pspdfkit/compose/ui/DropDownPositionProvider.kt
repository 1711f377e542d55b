package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Provides the position of a basic dropdown menu.
 *
 * @param anchor offset of the anchor view that triggered the menu.
 */
internal class DropDownPositionProvider(private val anchor: IntOffset) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // In LTR the popup's right edge sits at the anchor x, in RTL its left edge; anchorBounds
        // is not used.
        val adjustedX = when (layoutDirection) {
            LayoutDirection.Ltr -> anchor.x - popupContentSize.width
            LayoutDirection.Rtl -> anchor.x
        }

        // The top edge always aligns with the anchor y.
        val adjustedY = anchor.y

        return IntOffset(adjustedX, adjustedY)
    }
}

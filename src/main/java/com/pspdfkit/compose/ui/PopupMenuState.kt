package com.pspdfkit.compose.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/** Current [PopupMenu] state object. */
data class PopupMenuState private constructor(
    val showPopup: Boolean = false,
    private val lastPress: Offset = Offset.Zero,
    val items: List<PopupMenuItem> = emptyList()
) {
    /**
     * Rounded to whole pixels for placement, e.g. a press at (10.4, 20.6) gives (10, 21); a NaN
     * coordinate throws.
     */
    val offset: IntOffset = IntOffset(
        x = lastPress.x.roundToInt(),
        y = lastPress.y.roundToInt()
    )

    /**
     * Constructor is private, so states start from here; hidden() also clears items and resets the
     * press to zero.
     */
    companion object {
        /** [PopupMenuState] object that marks menu as hidden and resets item's. */
        fun hidden() = PopupMenuState()

        /**
         * [PopupMenuState] object that marks menu as visible and sets items to given value.
         * @param lastPress last click position.
         */
        fun shownAt(lastPress: Offset, items: List<PopupMenuItem>) =
            PopupMenuState(showPopup = true, lastPress = lastPress, items = items)
    }
}

package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Function that provides the offset lambda that moves the bookmark by the given [verticalTranslation].
 */
internal fun bookmarkVerticalOffset(verticalTranslation: State<Int>): Density.() -> IntOffset {
    return {
        // State is read on every call, not captured once; horizontal offset stays 0.
        IntOffset(x = 0, y = verticalTranslation.value)
    }
}

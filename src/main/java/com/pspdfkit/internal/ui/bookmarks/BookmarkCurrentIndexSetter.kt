package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState

/**
 * Function that allows to set current index from the swiped bookmarks list.
 */
internal fun bookmarkCurrentIndexSetter(currentIndex: MutableIntState): (index: Int) -> Unit {
    // Overwrites unconditionally; swapBookmarks later resets it to -1.
    return { index ->
        currentIndex.intValue = index
    }
}

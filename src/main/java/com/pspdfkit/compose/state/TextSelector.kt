/*
 * Suspending operations that select a word at a page point, clear the selection, or set a
 * selection range.
 */
package com.pspdfkit.compose.state

internal interface TextSelector {
    suspend fun selectWordAtPoint(pageIndex: Int, x: Float, y: Float, tolerance: Float): Boolean
    suspend fun clearTextSelection()
    suspend fun setSelection(pageIndex: Int, start: Int, end: Int)
}

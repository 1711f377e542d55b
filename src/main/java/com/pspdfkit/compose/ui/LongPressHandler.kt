package com.pspdfkit.compose.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Matrix
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a long-press gesture on the page.
 *
 * Converts the long-press view coordinate to PDF-page-point space and asks
 * [TextSelectionState] to select the word at that point. The result is logged
 * under the `TextSelection` tag.
 */
internal class LongPressHandler(
    private val textSelectionTolerance: Float,
    private val zoomState: ZoomState,
    private val scope: CoroutineScope,
    private val viewToPageMatrix: State<Matrix>,
    private val textSelectionState: TextSelectionState,
    private val pageIndex: Int,
) : (Offset) -> Unit {

    /**
     * Runs only when a long press lands on this page.
     */
    override fun invoke(offset: Offset) {
        // The matrix is read once so the point and the tolerance come from the same transform.
        val mat = viewToPageMatrix.value
        val pdfPoint = mat.map(offset)
        // values[0] is the x scale, which turns the view-space tolerance into page units, e.g. 0.5
        // × 10 = 5.
        val tolerance = mat.values[0] * textSelectionTolerance
        PdfLog.d(
            TAG,
            "Long press at view: $offset, pdf: $pdfPoint, zoomState: $zoomState",
        )
        // The word lookup runs in the given scope; the result is only logged, not returned.
        scope.launch {
            val hit = textSelectionState.selectWordAtPoint(
                pageIndex,
                pdfPoint.x,
                pdfPoint.y,
                tolerance,
            )
            PdfLog.d(TAG, "Word hit: $hit")
        }
    }

    private companion object {
        const val TAG = "TextSelection"
    }
}

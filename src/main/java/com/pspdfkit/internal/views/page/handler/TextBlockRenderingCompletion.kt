/*
 * Logs how a page's text block rendering ended, giving the rendered count out of the total, and
 * calls enableTextRendering(false) only when rendering finished normally.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles completion of text block rendering.
 */
internal suspend fun ContentEditingModeHandler.handleTextBlockRenderingCompletion(
    collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    e: Throwable?,
    renderedCount: Ref.IntRef,
    total: Int
) {
    // A null throwable means the flow ended normally; with renderedCount.element 3 and total 5,
    // the log reads "rendered 3/5".
    if (e == null) {
        PdfLog.d("PSPDF.ContEditModeHand", "Completed textblock rendering page $pageIndex (rendered ${renderedCount.element}/$total)")
        enableTextRendering(false)
    } else if (e is CancellationException) {
        // Cancellation only logs and skips enableTextRendering; any other non-null throwable takes
        // neither branch.
        PdfLog.d("PSPDF.ContEditModeHand", "Completed textblock rendering page $pageIndex by cancellation (rendered ${renderedCount.element}/$total)")
    }
}

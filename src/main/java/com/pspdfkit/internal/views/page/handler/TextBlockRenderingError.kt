/*
 * Logs a text block rendering failure for the handler's page as an error.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles errors from text block rendering.
 */
internal suspend fun ContentEditingModeHandler.handleTextBlockRenderingError(
    collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    e: Throwable
) {
    // The throwable enters the message through its toString, so only its class and message are
    // logged, not its stack trace.
    PdfLog.e("PSPDF.ContEditModeHand", "Error on textblock rendering page $pageIndex: $e")
}

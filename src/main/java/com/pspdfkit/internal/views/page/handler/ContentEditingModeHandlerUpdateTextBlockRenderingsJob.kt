/*
 * Handles one finished text-block rendering: it increments the caller's counter, stores the
 * rendering under its block id and refreshes the view.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import kotlin.jvm.internal.Ref

internal fun ContentEditingModeHandler.onTextBlockRenderingResult(
    renderedCount: Ref.IntRef,
    currentMatrixHash: Long,
    result: ContentEditingResult<RenderTextBlockResult>,
) {
    renderedCount.element++
    val rendered = result.convertedJSONResult
    // The matrix hash is stored with the rendering; a later rendering for the same id replaces
    // this one.
    renderedTextBlocks[rendered.id] = ContentEditingModeHandler.TextRendering(rendered, currentMatrixHash)
    updateView()
}

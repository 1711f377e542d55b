/*
 * Maps each TextBlock from an upstream flow to a rendering result by calling the handler's
 * renderTextBlock with a fixed matrix and page size, then passes that result to the downstream
 * collector.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that renders each incoming text block and emits the result downstream.
 */
internal class TextBlockRenderingCollector(
    private val downstream: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size
) : FlowCollector<TextBlock> {

    override suspend fun emit(value: TextBlock) {
        // Rendering runs inside the emitting coroutine, so each block is rendered and forwarded
        // before the upstream can emit the next one.
        val result = handler.renderTextBlock(value, matrix, pageSize)
        downstream.emit(result)
    }
}

/*
 * A cold flow that, on each collect, wraps the caller's collector in a TextBlockRenderingCollector
 * and collects the upstream TextBlock flow through it, so each block yields one rendering result
 * in upstream order.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that drives text block rendering.
 */
internal class TextBlockRenderingFlow(
    private val upstream: Flow<TextBlock>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size
) : Flow<ContentEditingResult<RenderTextBlockResult>> {

    override suspend fun collect(collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>) {
        // Nothing is rendered until collect is called, and each call collects the upstream again.
        upstream.collect(TextBlockRenderingCollector(collector, handler, matrix, pageSize))
    }
}

package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.contentediting.getUndoData

/**
 * Fills a newly added text block with the given content reference or, failing that, with the given text,
 * and records an undo/redo action for it.
 */
internal class ContentEditingModeHandlerAddNewTextBlockAction internal constructor(
    private val contentRef: ContentRef?,
    private val text: String,
    private val handler: ContentEditingModeHandler,
) : (TextBlock) -> Unit {

    override fun invoke(block: TextBlock) {
        // Captured before any insert, so the recorded undo step goes back to the block as it was
        // before the content was added.
        val undoData = block.getUndoData()
        var refAdded = false
        if (contentRef != null) {
            try {
                handler.controller.insertContentRef(
                    block,
                    null,
                    contentRef.textBlockId,
                    contentRef.version,
                    contentRef.range,
                )
                // Set only when insertContentRef returned without throwing.
                refAdded = true
            } catch (e: PSPDFKitException) {
                // If we can't add the reference, add the text as a regular text block.
            }
        }
        // Text is the fallback when there is no reference or inserting it failed; empty text
        // inserts nothing.
        if (!refAdded && text.isNotEmpty()) {
            handler.controller.insertText(block, text)
        }

        // Record undo/redo action for the new text block.
        handler.recordNativeChangeUndoRedoForTextBlock(block, undoData)
    }
}

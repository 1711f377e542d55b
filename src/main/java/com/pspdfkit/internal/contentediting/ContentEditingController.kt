/*
 * Drives the native content editor of one document. Each method builds a command object and runs
 * it against the editor. Commands that lay out a block need that block's page size, which they
 * find through blockPages. That map is filled only by detectTextParagraphsEssentials, so a page's
 * paragraphs must be detected before any of its blocks can be edited; otherwise pageSizeOf throws.
 * blockPages is concurrent, so pages can be detected from several threads.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.command.DetectParagraphs
import com.pspdfkit.internal.contentediting.command.InsertContentRef
import com.pspdfkit.internal.contentediting.command.InsertText
import com.pspdfkit.internal.contentediting.command.RenderTextBlock
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.contentediting.TextBlockUndoData
import com.pspdfkit.utils.Size
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the content-editing commands for the pages of a document in its engine's content editor; the content-editing
 * handler of each page calls it. Each command throws [PSPDFKitException] when the engine refuses it.
 */
internal class ContentEditingController(private val document: InternalPdfDocument) {

    /**
     * Looked up again on every access, so commands always go to the editor the native document
     * currently holds.
     */
    private val editor: NativeContentEditor
        get() = document.nativeDocument.contentEditor

    /** The page of each text block found so far: its commands lay it out on that page. */
    private val blockPages = ConcurrentHashMap<UUID, Int>()

    /** The pages whose text blocks were searched: their content changes when the changed blocks are written. */
    val searchedPages: Set<Int>
        get() = blockPages.values.toSet()

    /**
     * Finds the page by block id, then asks the document for that page's size; a block whose page
     * was never detected has no entry and fails here before any command runs.
     */
    private fun pageSizeOf(textBlock: TextBlock): Size {
        val pageIndex = blockPages[textBlock.id] ?: throw PSPDFKitException("Text block ${textBlock.id} is on no page searched so far.")
        return document.getPageSize(pageIndex)
    }

    /** Finds the paragraphs of the page (on the first call) and answers the page's text blocks. */
    fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>> =
        DetectParagraphs(pageIndex, document.getPageSize(pageIndex)).execute(editor).also { result ->
            result.convertedJSONResult.forEach { blockPages[it.id] = pageIndex }
        }

    /**
     * The page size comes from pageSizeOf; srcTextBlockId and version name which block's text, at
     * which version, is inserted, placed at cursor or over range.
     */
    fun insertContentRef(
        textBlock: TextBlock,
        cursor: Int?,
        srcTextBlockId: UUID,
        version: Int,
        range: ClusterRange?,
    ): ContentEditingResult<UpdateInfo> =
        InsertContentRef(textBlock, pageSizeOf(textBlock), cursor, srcTextBlockId, version, range).execute(editor)

    /**
     * With both cursor and range left null, InsertText puts the text at the end of the block.
     */
    fun insertText(textBlock: TextBlock, text: String, cursor: Int? = null, range: ClusterRange? = null): ContentEditingResult<UpdateInfo> =
        InsertText(textBlock, pageSizeOf(textBlock), text, cursor, range).execute(editor)

    /**
     * Takes the page size from the caller rather than from blockPages, so rendering does not
     * require the page to have been detected.
     */
    fun renderTextBlock(textBlock: TextBlock, matrix: Matrix, pageSize: Size): ContentEditingResult<RenderTextBlockResult> =
        RenderTextBlock(textBlock, matrix, pageSize).execute(editor)

    /** Brings the text block back to [undoData] (or on to it, for redo): its state then, and its text at that version. */
    fun undo(textBlock: TextBlock, undoData: TextBlockUndoData): ContentEditingResult<UpdateInfo> {
        val state = undoData.externalControlState
        // These fields are set before the command is built because textBlock.externalControlState
        // is rebuilt from state on each read; the command then sees the recorded anchor, width,
        // alignment and line spacing.
        textBlock.state.anchor = state.anchor
        textBlock.state.maxWidth = state.maxWidth
        textBlock.state.alignment = state.alignment
        textBlock.state.lineSpacingFactor = state.lineSpacingFactor
        return insertContentRef(textBlock, null, undoData.textBlockId, undoData.version, null)
    }
}

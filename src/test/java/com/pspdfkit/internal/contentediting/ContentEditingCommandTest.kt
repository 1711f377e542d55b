/*
 * Runs content-editing commands against the native engine on a one-page PDF with a single line of
 * text. Each command takes the text block, the page size and its own arguments, runs on the
 * document's content editor and updates the block it was given, so the tests read the block's
 * fields after each call. detectBlock finds the paragraph and checks that the full result
 * converter and the command's own converted result agree on the block's id.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.command.DetectParagraphs
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.command.InsertContentRef
import com.pspdfkit.internal.contentediting.command.InsertText
import com.pspdfkit.internal.contentediting.command.SetTextBlockAlignment
import com.pspdfkit.internal.contentediting.command.SetTextBlockWidth
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.undo.contentediting.getUndoData
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.utils.Size
import java.util.UUID
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentEditingCommandTest {
    /**
     * The page size that every command converts its coordinates with.
     */
    private val pageSize = Size(600f, 800f)
    /** "Hello world" in Helvetica 12 with its top-left at (72, 100) from the page's top-left. */
    private val editor = pagePdf { pdf, page ->
        PDPageContentStream(pdf, page).use {
            it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
            // The baseline is lowered by 0.718 times the 12-point size, about 8.6 points, so the
            // detected block's top lands at 700.
            it.newLineAtOffset(72f, 700f - 0.718f * 12f); it.showText("Hello world"); it.endText()
        }
    }.let { NativeDocument.open(it.readBytes(), null).contentEditor }

    private fun detectBlock() = DetectParagraphs(0, pageSize).execute(editor).let { result ->
        GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(result.nativeResult).single()
            .also { assertEquals(result.convertedJSONResult.single().id, it.id) }
    }

    @Test
    fun commandsRoundTripThroughTheEngine() {
        val block = detectBlock()
        assertEquals(72f, block.pageRect.pageRect.left, 0.01f)
        // The top is in PDF's upward y: 700 is 100 points below the top of an 800-point page.
        assertEquals(700f, block.pageRect.pageRect.top, 0.01f)

        // The undo data, taken before the edit, holds the block's id and version.
        val before = block.getUndoData()
        InsertText(block, pageSize, "!").execute(editor)
        assertEquals("Hello world!", block.updateInfo.text)

        // Putting the earlier version back in place of the text, as undo does.
        InsertContentRef(block, pageSize, srcTextBlockId = before.textBlockId, version = before.version).execute(editor)
        assertEquals("Hello world", block.updateInfo.text)
        // After the insert and the restore the block is at version 2.
        assertEquals(2, block.version)

        // A source id that matches no block makes the engine throw.
        assertThrows(PSPDFKitException::class.java) {
            InsertContentRef(block, pageSize, srcTextBlockId = UUID.randomUUID(), version = 0).execute(editor)
        }
    }

    @Test
    fun alignmentAndWidthKeepTheBlockInPlace() {
        val block = detectBlock()
        SetTextBlockWidth(block, pageSize, 200f).execute(editor)
        // A width of 200 from the left edge at 72 puts the right edge at 272.
        assertEquals(272f, block.pageRect.pageRect.right, 0.01f)

        SetTextBlockAlignment(block, pageSize, Alignment.CENTER).execute(editor)
        // Centre alignment moves the anchor to the middle, 72 + 200 / 2 = 172, and the left edge
        // stays at 72.
        assertEquals(172f, block.state.anchor.x, 0.01f)
        assertEquals(72f, block.pageRect.pageRect.left, 0.01f)

        SetTextBlockAlignment(block, pageSize, Alignment.END).execute(editor)
        // End alignment moves the anchor to the right edge at 272, and the box keeps its position
        // and width.
        assertEquals(272f, block.state.anchor.x, 0.01f)
        assertEquals(72f, block.pageRect.pageRect.left, 0.01f)
        assertEquals(200f, block.pageRect.pageRect.width(), 0.01f)
    }
}

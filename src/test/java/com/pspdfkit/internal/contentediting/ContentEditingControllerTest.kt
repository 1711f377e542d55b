/*
 * Builds a one-page PDF with PDFBox holding two text paragraphs, opens it with the viewer's
 * document loader and checks the content-editing controller from detection to saved file.
 * Detection comes first: the native result of detectTextParagraphsEssentials is converted with the
 * page size into text blocks, whose text, colour and page rectangle are checked. The same block
 * objects are then rendered through a page-to-view matrix and edited with insertText, so they must
 * come from that one detection. Finally the engine saves, and PDFTextStripper reads the file back
 * independently of the engine.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.contentediting.command.AvailableFaces
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.jetpack.compose.pagePdf
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentEditingControllerTest {
    /** Two paragraphs of two lines (leading 14): one in an embedded LiberationSans, one in blue Times-Roman. */
    private fun buildPdf(): File =
        pagePdf { pdf, page ->
            val sans = PDType0Font.load(pdf, PDFont::class.java.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"))
            // use closes the content stream when the lambda returns, which finishes writing the
            // drawing operators into the page.
            PDPageContentStream(pdf, page).use { content ->
                fun paragraph(font: PDFont, y: Float, vararg lines: String) {
                    content.beginText(); content.setFont(font, 12f); content.setLeading(14f); content.newLineAtOffset(72f, y)
                    lines.forEach { content.showText(it); content.newLine() }
                    content.endText()
                }
                paragraph(sans, 700f, "First paragraph,", "two lines.")
                // The fill colour stays in the graphics state for later text objects, so only the
                // second paragraph is blue and only block 1 is expected to carry blue.
                content.setNonStrokingColor(0f, 0f, 1f)
                paragraph(PDType1Font(Standard14Fonts.FontName.TIMES_ROMAN), 640f, "Second paragraph", "ends here.")
            }
        }

    /**
     * Drops blank lines so that the empty lines the stripper may put between paragraphs don't
     * affect the comparison.
     */
    private fun File.savedLines() = Loader.loadPDF(this).use { PDFTextStripper().getText(it) }.lines().filter { it.isNotBlank() }

    @Test
    fun theParagraphsAreFoundDrawnAndTheirReplacedTextSaved() {
        val file = buildPdf()
        val document = PdfDocumentLoader.openDocument(ApplicationProvider.getApplicationContext(), Uri.fromFile(file)).asInternalDocument()
        val controller = ContentEditingController(document)
        val pageSize = document.getPageSize(0)

        val detected = controller.detectTextParagraphsEssentials(0)
        // The page size is passed to the converter so that block geometry comes out in page
        // coordinates.
        val blocks = GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(detected.nativeResult)
        assertEquals(listOf("First paragraph,\ntwo lines.", "Second paragraph\nends here."), blocks.map { it.updateInfo.text })
        val second = blocks[1]
        // 0xff0000ff is opaque ARGB blue, which matches setNonStrokingColor(0, 0, 1).
        assertEquals(0xff0000ff.toInt(), second.style?.color)
        // From the top of the first line (Times-Roman's ascent is 683/1000) over two lines 14 points apart.
        val rect = second.pageRect.pageRect
        assertEquals(72f, rect.left, 0.01f)
        // The first baseline is 640, so the top is 640 + 0.683 × 12 = 648.196.
        assertEquals(640f + 0.683f * 12f, rect.top, 0.01f)
        // The block's height is two leadings: 2 × 14 = 28.
        assertEquals(28f, rect.top - rect.bottom, 0.01f)

        val faces = AvailableFaces().execute(document.nativeDocument.contentEditor).convertedJSONResult.map { it.faceName }
        assertTrue("LiberationSans" in faces)

        // Drawn at twice the size into a view whose y runs down: the bitmap starts at the block's top-left and shows blue.
        val matrix = Matrix().apply { setScale(2f, -2f); postTranslate(0f, 1600f) }
        val rendering = controller.renderTextBlock(second, matrix, pageSize).convertedJSONResult
        assertEquals(second.id, rendering.id)
        assertEquals(144, rendering.left)
        // With top 648.196 this is floor(2 × 151.804) = floor(303.608) = 303.
        assertEquals(Math.floor(2.0 * (800f - rect.top)).toInt(), rendering.top)
        val bitmap = requireNotNull(rendering.bitmap)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Each pixel is an ARGB int: alpha is in the top byte, red at bit 16 and blue in the low
        // byte. Anti-aliased glyph edges vary, so only one opaque, strongly blue, low-red pixel is
        // required.
        assertTrue(pixels.any { it ushr 24 == 0xff && it and 0xff > 0xc0 && (it shr 16) and 0xff < 0x40 })

        // "here" replaced in the second, the comma deleted in the first: each change goes to the engine as the range it replaces.
        controller.insertText(second, "there", range = ClusterRange(22, 26))
        assertEquals("Second paragraph\nends there.", second.updateInfo.text)
        // "First paragraph" fills indices 0–14, so range 15..16 is the comma, and inserting an
        // empty string deletes it.
        controller.insertText(blocks[0], "", range = ClusterRange(15, 16))
        // Both edits must have marked the document modified, or no save happens and this returns
        // false.
        assertTrue(document.saveIfModified())
        // Both edits show up, and the stripper returns each paragraph's two lines separately.
        assertEquals(listOf("First paragraph", "two lines.", "Second paragraph", "ends there."), file.savedLines())
    }
}

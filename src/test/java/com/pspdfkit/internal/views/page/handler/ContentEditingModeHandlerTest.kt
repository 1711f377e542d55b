package com.pspdfkit.internal.views.page.handler

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.contentediting.ContentEditingController
import com.pspdfkit.internal.undo.contentediting.ContentEditingUndoHistory
import com.pspdfkit.internal.utilities.asInternalDocument
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentEditingModeHandlerTest {
    @get:Rule val folder = TemporaryFolder()

    private fun buildPdf(): File = folder.newFile("paragraphs.pdf").also { file ->
        PDDocument().use { pdf ->
            val page = PDPage(PDRectangle(600f, 800f))
            pdf.addPage(page)
            PDPageContentStream(pdf, page).use { content ->
                content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                content.setLeading(14f)
                listOf(700f to listOf("First paragraph,", "two lines."), 640f to listOf("Second paragraph", "ends here.")).forEach { (y, lines) ->
                    content.beginText(); content.newLineAtOffset(72f, y)
                    lines.forEach { content.showText(it); content.newLine() }
                    content.endText()
                }
            }
            pdf.save(file)
        }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun File.savedLines() = Loader.loadPDF(this).use { PDFTextStripper().getText(it) }.lines().filter { it.isNotBlank() }

    private fun tap(handler: ContentEditingModeHandler, x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        handler.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, y, 0))
    }

    @Test
    fun blocksAreDrawnAndTheTappedOneIsEditedSavedAndUndone() {
        val file = buildPdf()
        val document = PdfDocumentLoader.openDocument(ApplicationProvider.getApplicationContext(), Uri.fromFile(file)).asInternalDocument()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layer = FrameLayout(activity).also { activity.setContentView(it) }
        val history = ContentEditingUndoHistory()
        val handler = ContentEditingModeHandler(ContentEditingController(document), 0, document.getPageSize(0), history)
        var draws = 0
        // The page shown at its size, y running down.
        handler.onAttach(layer, Matrix().apply { setScale(1f, -1f); postTranslate(0f, 800f) }) { draws++ }

        waitUntil { !handler.isTextRenderingEnabled }
        assertEquals(2, handler.textBlocks.size)
        assertEquals(2, handler.renderedTextBlocks.size)
        assertTrue(draws >= 2)
        val canvasBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        handler.onDraw(Canvas(canvasBitmap))
        // The second paragraph's first line is drawn below y = 800 - 640 - ascent.
        assertTrue((72 until 160).any { x -> (150 until 162).any { y -> Color.alpha(canvasBitmap.getPixel(x, y)) > 0 } })

        tap(handler, 100f, 165f)
        val editText = checkNotNull(handler.editText)
        val second = checkNotNull(handler.editedTextBlock)
        assertEquals(layer, editText.parent)
        assertEquals("Second paragraph\nends here.", editText.text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(editText.length(), editText.selectionEnd)
        editText.text!!.insert(editText.selectionEnd, " more")
        waitUntil { handler.renderedTextBlocks.size == 2 && handler.modifiedTextBlocks.size == 1 }

        assertTrue(document.saveIfModified())
        assertEquals(listOf("First paragraph,", "two lines.", "Second paragraph", "ends here. more"), file.savedLines())

        assertTrue(history.undo())
        assertEquals("Second paragraph\nends here.", editText.text.toString())
        assertTrue(document.saveIfModified())
        assertEquals(listOf("First paragraph,", "two lines.", "Second paragraph", "ends here."), file.savedLines())

        tap(handler, 500f, 500f)
        assertEquals(null, handler.editText)
        assertEquals(0, layer.childCount)
        assertTrue(history.redo())
        assertEquals("Second paragraph\nends here. more", second.updateInfo.text)
        handler.onDetach()
    }
}

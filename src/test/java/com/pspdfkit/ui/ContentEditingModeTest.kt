/*
 * Robolectric tests of the viewer's content editing mode, on PDFs drawn with PDFBox and checked by
 * reading the saved file back with PDFBox's text stripper. The mode is switched on and off through
 * the activity's edit-content menu option. The page layer that the mode adds is looked up in the
 * window, and its handler gives the text blocks it found and the EditText of the block being
 * edited. The first test also reads pixels: the layer must draw the blocks while the page image
 * underneath is rendered without text, and the text must return once the mode is left. Edits are
 * made by tapping a block, inserting into that EditText, and then saving or leaving the mode.
 */
package com.pspdfkit.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.views.page.ContentEditingPageLayer
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.PageTouches
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.descendants
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.waitUntil
import java.io.File
import kotlin.math.roundToInt
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class ContentEditingModeTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    /**
     * use closes the loaded document after extraction. Blank lines are dropped, so the result
     * holds one string per line shown on the page.
     */
    private fun File.savedLines() = Loader.loadPDF(this).use { PDFTextStripper().getText(it) }.lines().filter { it.isNotBlank() }

    /**
     * The first ContentEditingPageLayer under this view, or null while the mode is off.
     */
    private fun View.find() = descendants().filterIsInstance<ContentEditingPageLayer>().firstOrNull()

    @Test
    fun theMenusContentItemShowsTheParagraphsAndATypedChangeIsSavedAndUndone() {
        val file = pagePdf { pdf, page ->
            PDPageContentStream(pdf, page).use { content ->
                content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                // With a leading of 14, each newLine steps 14 points down. The first paragraph
                // sits on baselines 700 and 686 and the second on 640 and 626, each drawn in its
                // own BT/ET run.
                content.setLeading(14f)
                listOf(700f to listOf("First paragraph,", "two lines."), 640f to listOf("Second paragraph", "ends here.")).forEach { (y, lines) ->
                    content.beginText(); content.newLineAtOffset(72f, y)
                    lines.forEach { content.showText(it); content.newLine() }
                    content.endText()
                }
            }
        }
        val activity = activities.activity()
        val state = activity.showDocument(file)
        val pdfFragment = state.fragment.requirePdfFragment()

        state.toggleView(PdfActivity.MENU_OPTION_EDIT_CONTENT)
        waitUntil { activity.window.decorView.find() != null }
        val layer = activity.window.decorView.find()!!
        val handler = layer.handler
        // Once the handler's text rendering is off, the block texts are compared. They are sorted
        // so the map's order does not matter, and each paragraph's two lines are joined by a
        // newline.
        waitUntil { !handler.isTextRenderingEnabled }
        assertEquals(listOf("First paragraph,\ntwo lines.", "Second paragraph\nends here."), handler.textBlocks.values.map { it.updateInfo.text }.sorted())
        // Both blocks' renderings are drawn in the layer over the page.
        val page = PageTouches(activity, 600f, 800f)
        // Draws the layer into a bitmap of its own size so that its pixels can be read.
        val drawn = Bitmap.createBitmap(layer.width, layer.height, Bitmap.Config.ARGB_8888).also { layer.draw(Canvas(it)) }
        // For each paragraph's first baseline, the check maps the page point 4 above it into the
        // layer. It then looks at a 10 x 4 pixel patch from there, and any pixel that is not fully
        // transparent counts as drawn.
        listOf(700f, 640f).forEach { baseline ->
            val at = page.inOverlay(PointF(100f, baseline + 4f))
            assertTrue((0 until 10).any { dx -> (0 until 4).any { dy -> Color.alpha(drawn.getPixel(at.x.toInt() + dx, at.y.toInt() + dy)) > 0 } })
        }
        // The viewer's image of the page under them is rendered without its own text: no dark pixels at the first paragraph.
        val density = Resources.getSystem().displayMetrics.density
        // Asks the rendering cache for page 0 at 600 x 800 points scaled by density, for example
        // 1200 x 1600 pixels at density 2, with renderText passed through.
        fun pageImage(renderText: Boolean) =
            pdfFragment.renderingCache.getBitmap(InternalPageRenderConfig(pdfFragment.document!!, 0, (600 * density).roundToInt(), (800 * density).roundToInt(), renderText))
        // Scans points x 72 to 149 and y 90 to 99 from the top of the image, scaled to pixels. On
        // an 800-point page, baseline 700 is 100 points from the top, so this band holds the
        // 12-point glyphs of the first line. A red value below 128 counts as dark.
        fun Bitmap.hasText() = (72 until 150).any { px -> (90 until 100).any { py -> Color.red(getPixel((px * density).toInt(), (py * density).toInt())) < 128 } }
        // The cache can return null until the image exists, so the check waits for it first.
        waitUntil { pageImage(renderText = false) != null }
        assertFalse(pageImage(renderText = false)!!.hasText())

        // A tap on the second paragraph edits it; " more" is typed at its end.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { page.touch(it, PointF(100f, 636f)) }
        val editText = checkNotNull(handler.editText)
        assertEquals("Second paragraph\nends here.", editText.text.toString())
        // Inserting at length() appends to the block's last line, giving "ends here. more".
        editText.text!!.insert(editText.length(), " more")
        pdfFragment.save()
        // runCatching turns a load that fails mid-save into null, so the wait goes on instead of
        // failing.
        waitUntil { runCatching { file.savedLines().last() }.getOrNull() == "ends here. more" }
        assertEquals(listOf("First paragraph,", "two lines.", "Second paragraph", "ends here. more"), file.savedLines())

        // Undone, and the mode left: the earlier text is written back.
        assertTrue(pdfFragment.contentEditingUndoHistory.undo())
        assertEquals("Second paragraph\nends here.", editText.text.toString())
        // Leaving the mode must write the undone text to the file without another save call.
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_CONTENT)
        waitUntil { runCatching { file.savedLines().last() }.getOrNull() == "ends here." }
        assertEquals(listOf("First paragraph,", "two lines.", "Second paragraph", "ends here."), file.savedLines())
        waitUntil { activity.window.decorView.find() == null }
        // Once the layer is gone, the page image rendered with text must show dark pixels at the
        // first paragraph again.
        waitUntil { pageImage(renderText = true)?.hasText() == true }
    }

    @Test
    fun linesShownWithTheQuoteOperatorAreABlockAndAnEditedLineIsWrittenInPlace() {
        val lines = listOf("Quarterly report of the harbour office", "Ships arrived: twelve tankers", "The north pier needs new lights before winter")
        // Helvetica is registered as F1 in the page resources, so the hand-written stream's /F1 Tf
        // finds it. Starting from 760, the three ' operators put the baselines at 736, 712 and
        // 688.
        val file = pagePdf { pdf, page ->
            page.resources = PDResources().apply { put(COSName.getPDFName("F1"), PDType1Font(Standard14Fonts.FontName.HELVETICA)) }
            // Each ' moves to the next line (24 points down) and shows its string there.
            val content = "BT /F1 18 Tf 72 760 Td 24 TL " + lines.joinToString(" ") { "($it) '" } + " ET"
            page.setContents(PDStream(pdf, content.byteInputStream()))
        }
        val activity = activities.activity()
        val state = activity.showDocument(file)
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_CONTENT)
        waitUntil { activity.window.decorView.find() != null }
        val handler = activity.window.decorView.find()!!.handler
        waitUntil { handler.textBlocks.isNotEmpty() }
        // A single block is expected, holding the three lines joined by newlines.
        assertEquals(listOf(lines.joinToString("\n")), handler.textBlocks.values.map { it.updateInfo.text })

        // A tap on the last line (baseline 688) edits the block; " soon" is typed at the line's end, and the mode left.
        val page = PageTouches(activity, 600f, 800f)
        // (120, 692) is 4 points above the last baseline, 688.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { page.touch(it, PointF(120f, 692f)) }
        val editText = checkNotNull(handler.editText)
        editText.text!!.insert(editText.length(), " soon")
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_CONTENT)
        // The file must keep the first two lines unchanged and gain " soon" only at the end of the
        // last one, still one string per line.
        waitUntil { runCatching { file.savedLines() }.getOrNull() == lines.dropLast(1) + "${lines.last()} soon" }
    }
}

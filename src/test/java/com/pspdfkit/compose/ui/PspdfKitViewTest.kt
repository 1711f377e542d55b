/*
 * Drives the Compose viewer DocumentPages under Robolectric on a PDF built with PDFBox. Text
 * selection serves as a probe of on-screen position: a long press selects the word under the
 * finger, so the selected word confirms the page offset and zoom. The tests cover swiping pages,
 * continuous vertical layout, double-tap zoom with scrollbar panning, dragging a selection handle,
 * and render caching in PdfDocumentDataProvider. show wraps the data provider to record delivered
 * bitmaps and waits until page 1's bitmap arrives.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.Magnifier
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.compose.provider.DocumentDataProvider
import com.pspdfkit.compose.provider.PdfDocumentDataProvider
import com.pspdfkit.compose.provider.PdfDocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionHolder
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.jetpack.compose.pdf
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The viewer on a three-page 300 x 400 pt PDF, shown in a 300 x 400 px box (density 1), so a point is a pixel. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PspdfKitViewTest.NoMagnifier::class])
class PspdfKitViewTest {
    /** Robolectric has no surface for the platform magnifier's window; the magnifier is not drawn. */
    @Implements(Magnifier::class)
    class NoMagnifier {
        /**
         * Magnifier calls become no-ops, so long presses and handle drags can run under this
         * shadow.
         */
        @Implementation fun show(sourceCenterX: Float, sourceCenterY: Float, magnifierCenterX: Float, magnifierCenterY: Float) = Unit

        @Implementation fun update() = Unit

        @Implementation fun dismiss() = Unit
    }

    @get:Rule val rule = createComposeRule()

    private lateinit var document: PdfDocument
    private lateinit var selection: TextSelectionHolder
    /**
     * Page indices whose bitmap reached the viewer, in delivery order; show polls it.
     */
    private val delivered = mutableListOf<Int>()

    @Before
    fun openDocument() {
        // Each inner list is one page, and each of its lines is drawn in 20 pt Helvetica starting
        // at x 100.
        val file = pdf { pdf ->
            listOf(listOf("alpha beta gamma", "delta epsilon zeta"), listOf("second page"), listOf("third page")).forEach { lines ->
                val page = PDPage(PDRectangle(300f, 400f)).also { pdf.addPage(it) }
                PDPageContentStream(pdf, page).use { content ->
                    lines.forEachIndexed { i, line ->
                        content.beginText()
                        content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 20f)
                        content.newLineAtOffset(100f, 195f - 40f * i)
                        content.showText(line)
                        content.endText()
                    }
                }
            }
        }
        document = PdfDocumentLoader.openDocument(ApplicationProvider.getApplicationContext(), Uri.fromFile(file))
    }

    private fun show(configuration: SdkConfiguration = SdkConfiguration(), width: Int = 300, height: Int = 400) {
        val textProvider = PdfDocumentTextProvider(document)
        // renderScale 1 turns a 300 x 400 pt page into a 300 x 400 px bitmap, matching the view
        // box at density 1.
        val real = PdfDocumentDataProvider(document, renderScale = 1f)
        // Delegates everything to the real provider, but records each delivered page index before
        // passing the bitmap on.
        val dataProvider = object : DocumentDataProvider by real {
            override fun getBitmap(pageIndex: Int, onComplete: (Bitmap?) -> Unit) =
                real.getBitmap(pageIndex) { delivered += pageIndex; onComplete(it) }
        }
        // Recreated on every show, so each test reads a fresh selection state.
        selection = TextSelectionHolder(textProvider)
        rule.setContent {
            Box(Modifier.size(width.dp, height.dp).testTag("viewer")) {
                DocumentPages(configuration, dataProvider, textProvider, selection)
            }
        }
        // The bitmap comes from a background thread through the main looper.
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); 0 in delivered }
    }

    /** The view position (page fitted, not zoomed) of the middle of [word] on page 1. */
    private fun viewCenterOf(word: String): Offset {
        // indexOf takes the first occurrence, and single() requires the word to lie in one text
        // rect, which holds for each probed word.
        val start = document.getPageText(0).indexOf(word)
        val box = document.getPageTextRects(0, start, word.length).single()
        // Flips PDF y into view y using the 400 pt page height. x is kept because the fitted page
        // fills the 300 px width at one pixel per point.
        return Offset(box.centerX(), 400f - box.centerY())
    }

    /**
     * Reads the selected characters back from the document by page index, start and length; null
     * when nothing is selected.
     */
    private fun selectedText() = selection.state.selection?.let { document.getPageText(it.pageIndex, it.start, it.length) }

    private fun longPressAt(position: Offset) {
        rule.onNodeWithTag("viewer").performTouchInput { longClick(position) }
        rule.waitForIdle()
    }

    @Test
    fun showsPageOneFittedAndSwipesToPageTwo() {
        show()
        // The page label starts at page 1 of 3.
        rule.onNodeWithText("1 / 3").assertIsDisplayed()
        longPressAt(viewCenterOf("beta"))
        assertEquals("beta", selectedText())

        rule.onNodeWithTag("viewer").performTouchInput { swipeLeft() }
        rule.waitForIdle()
        // After the swipe the label reads page 2, and page 1's label is gone.
        rule.onNodeWithText("2 / 3").assertIsDisplayed()
        rule.onNodeWithText("1 / 3").assertDoesNotExist()
    }

    @Test
    fun continuousVerticalStacksThePages() {
        // A 150 px wide box fits each 300 x 400 page at half size, 150 x 200 px. The expected 205
        // px between label tops is that height plus 5 px between pages.
        show(SdkConfiguration(scrollDirection = PageScrollDirection.VERTICAL, pageScrollMode = PageScrollMode.CONTINUOUS), 150, 420)
        val first = rule.onNodeWithText("1 / 3").assertIsDisplayed().fetchSemanticsNode().boundsInRoot
        val second = rule.onNodeWithText("2 / 3").assertIsDisplayed().fetchSemanticsNode().boundsInRoot
        // Equal horizontal centres show the pages stacked in one column.
        assertEquals(first.center.x, second.center.x, 0.5f)
        assertEquals(205f, second.top - first.top, 1f)
    }

    @Test
    fun doubleTapZoomsAndTheScrollbarPans() {
        show()
        val center = Offset(150f, 200f)
        // At 2.5x around the centre, "beta" shows where "gamma" is when not zoomed.
        val zoomedBeta = center + (viewCenterOf("beta") - center) * 2.5f
        // The double tap at the view centre is expected to zoom 2.5x about that point.
        rule.onNodeWithTag("viewer").performTouchInput { doubleClick(center) }
        rule.waitForIdle()
        longPressAt(zoomedBeta)
        assertEquals("beta", selectedText())

        // Dragging the vertical thumb down brings the next line under the same point.
        rule.onNodeWithTag("viewer").performTouchInput { swipe(Offset(290f, 200f), Offset(290f, 265f), 300) }
        rule.waitForIdle()
        longPressAt(zoomedBeta)
        assertEquals("epsilon", selectedText())

        rule.onNodeWithTag("viewer").performTouchInput { doubleClick(center) }
        rule.waitForIdle()
        longPressAt(zoomedBeta)
        // A second double tap zooms back out, and the point falls on "gamma" as the earlier
        // comment predicts.
        assertEquals("gamma", selectedText())
    }

    @Test
    fun rightHandleExtendsTheSelectionAndATapClearsIt() {
        show()
        longPressAt(viewCenterOf("beta"))
        val start = document.getPageText(0).indexOf("beta")
        // The rects of "beta" (4 characters) and of "gamma" (5 characters, one space after it), in
        // PDF coordinates.
        val beta = document.getPageTextRects(0, start, 4).single()
        val gamma = document.getPageTextRects(0, start + 5, 5).single()
        // The right handle hangs below the end of the selection; the point tested sits 10 px left of and 20 px above
        // the finger.
        val handle = Offset(beta.right + 10f, 400f - beta.bottom + 10f)
        val viewer = rule.onNodeWithTag("viewer")
        // A touch sequence that the system cancels ends the handle's drag.
        viewer.performTouchInput { down(handle) }
        rule.waitForIdle()
        // Pressing on the handle alone starts a drag, before any movement.
        assertTrue(selection.state.isDragging)
        viewer.performTouchInput { cancel() }
        rule.waitForIdle()
        // cancel ends the drag without an up event.
        assertFalse(selection.state.isDragging)

        viewer.performTouchInput { down(handle) }
        rule.waitForIdle()
        // Moving past the right edge of "gamma" on the same row extends the selection over the
        // space and the whole next word.
        viewer.performTouchInput { moveTo(Offset(gamma.right + 8f, handle.y)) }
        rule.waitForIdle()
        viewer.performTouchInput { up() }
        rule.waitForIdle()
        assertEquals("beta gamma", selectedText())

        // A tap at (30, 350), away from both text lines, is expected to clear the selection.
        viewer.performTouchInput { click(Offset(30f, 350f)) }
        // Advancing the clock 1 s lets the tap count as a single tap rather than the start of a
        // double tap.
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        assertNull(selection.state.selection)
    }

    @Test
    fun aPageIsRenderedOncePerSettings() {
        var renders = 0
        // Counts calls to this renderPage overload and forwards each to the real document's
        // six-argument overload.
        val counting = object : PdfDocument by document {
            override fun renderPage(pageIndex: Int, bitmap: Bitmap, pageWidth: Int, pageHeight: Int, regionX: Int, regionY: Int, renderText: Boolean) {
                renders++
                document.renderPage(pageIndex, bitmap, pageWidth, pageHeight, regionX, regionY)
            }
        }
        val provider = PdfDocumentDataProvider(counting, renderScale = 1f)
        val first = provider.renderPage(1)
        // The same settings return the identical bitmap object, and the document was rendered only
        // once.
        assertSame(first, provider.renderPage(1))
        assertEquals(1, renders)
        // At renderScale 1 the bitmap has the page's size in points, 300 x 400.
        assertTrue(first.width == 300 && first.height == 400)
        // Another size is another render.
        PdfDocumentDataProvider(counting, renderScale = 2f).renderPage(1)
        // The count is shared because both providers wrap the same counting document.
        assertEquals(2, renders)
    }
}

/*
 * Checks that the Compose page overlay sends touches to the annotation tool chosen on a shared
 * AnnotationCreationController. Each test picks a tool and composes the overlay for page 0 in a
 * 600 x 800 box through showPage. It then sends gestures through the empty compose rule and waits
 * for idle before reading the document's annotations or the fragment manager. The overlay's matrix
 * flips y and shifts it by 800, so PDF point (x, y) sits at view point (x, 800 - y), and the
 * reverse.
 */
package com.pspdfkit.internal.views.page

import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.click
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.internal.specialMode.showStampPicker
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.themedActivity
import com.pspdfkit.jetpack.compose.wordsPdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The overlay over a 600 x 800 pt page with one line of words, shown at scale 1 (density 1: a point is a pixel). */
@RunWith(RobolectricTestRunner::class)
class PageOverlayTest {
    @get:Rule val licence = LicenceRule()
    /**
     * An empty compose rule supplies no activity of its own, so content is set on the themed
     * activity while onRoot and waitForIdle still reach it.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var activity: FragmentActivity
    private lateinit var document: PdfDocument
    /**
     * JUnit makes a new test instance for each test, so every test starts with a controller built
     * from a default configuration.
     */
    private val controller = AnnotationCreationController(PdfConfiguration())

    @Before
    fun setUp() {
        activity = themedActivity()
        // Each test opens the words PDF again, so annotations added by one test never reach
        // another.
        document = PdfDocumentLoader.openDocument(activity, Uri.fromFile(wordsPdf()))
    }

    /**
     * The tool is changed before anything is composed, so the overlay is first shown with that
     * tool already active.
     */
    private fun showPage(tool: AnnotationTool) {
        controller.changeAnnotationCreationMode(tool)
        activity.setContent {
            Box(Modifier.size(600.dp, 800.dp)) {
                // The matrix scales by (1, -1) and then translates by 800, which maps PDF y = 600
                // to 800 - 600 = 200 px from the top.
                PageOverlay(document, 0, Matrix().apply { setScale(1f, -1f); postTranslate(0f, 800f) }, rememberPageModeHandler(controller))
            }
        }
    }

    @Test
    fun aDragOnTheOverlayGoesToTheActiveToolsHandler() {
        showPage(AnnotationTool.HIGHLIGHT)
        // From the middle of "Hello" to the middle of "new", on the line at y = 600 pt (200 px from the top).
        compose.onRoot().performTouchInput { swipe(Offset(120f, 193f), Offset(250f, 193f)) }
        // The swipe's events are handled before the annotations are read.
        compose.waitForIdle()
        // single() also fails when the swipe added more than one annotation.
        val highlight = document.annotationProvider.getAnnotations(0).single()
        assertEquals(AnnotationType.HIGHLIGHT, highlight.type)
    }

    @Test
    fun theStampToolOpensThePickerAtTheTappedPoint() {
        // The controller calls this lambda with the page index and point, and it shows the picker
        // in the activity's fragment manager so the test can find it there.
        controller.stampPicker = { pageIndex, point -> showStampPicker(activity.supportFragmentManager, document, pageIndex, point) }
        showPage(AnnotationTool.STAMP)
        // The click at view (200, 300) maps back through the flipped matrix to PDF (200, 800 -
        // 300) = (200, 500), the point asserted below.
        compose.onRoot().performTouchInput { click(Offset(200f, 300f)) }
        compose.waitForIdle()
        // The !! fails the test when no picker fragment was added.
        val dialog = StampPickerDialog.findFragment(activity.supportFragmentManager)!!
        assertEquals(PointF(200f, 500f), dialog.touchPoint)
    }
}

/*
 * Drives the page overlay with touch sequences and checks, in PDF points, how taps, rectangle
 * selection, moving, resizing, rotating and line-end dragging change annotations. A fixture
 * document with a square, a line, a stamp and a free text is opened, the overlay is mapped onto
 * its first page, and a listener logs each callback as a string. Tests select a view with
 * setSelectedViews and then send synthetic drags; a drag that does not move counts as a tap.
 */
package com.pspdfkit.internal.views.annotations

import android.app.Activity
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.pagePdf
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.EnumSet

/** A 200 x 200 point page shown at 400 x 400 pixels; annotations are edited by touches on the page's overlay. */
@RunWith(RobolectricTestRunner::class)
class AnnotationSelectionTest {
    @get:Rule val licence = LicenceRule()

    private lateinit var document: PdfDocument
    private lateinit var overlay: PageOverlayLayout
    /**
     * Listener callbacks in order of arrival, as "tap TYPE", "rect [TYPES]" or "edited N".
     */
    private val events = mutableListOf<String>()
    private val configuration = PdfConfiguration()

    @Before
    fun setUp() {
        // In PDF terms the square spans x 50 to 100 and y 100 to 150, the line runs from (20, 20)
        // to (100, 20), the stamp spans x 120 to 180 and y 100 to 120, and the free text spans x
        // 20 to 120 and y 160 to 190 at 12 points.
        val file = pagePdf(PDRectangle(200f, 200f)) { _, page ->
            page.annotations.add(PDAnnotationSquare().apply { rectangle = PDRectangle(50f, 100f, 50f, 50f) })
            page.annotations.add(PDAnnotationLine().apply {
                rectangle = PDRectangle(19f, 19f, 82f, 2f)
                line = floatArrayOf(20f, 20f, 100f, 20f)
            })
            page.annotations.add(PDAnnotationRubberStamp().apply { rectangle = PDRectangle(120f, 100f, 60f, 20f) })
            page.annotations.add(PDAnnotationFreeText().apply {
                rectangle = PDRectangle(20f, 160f, 100f, 30f)
                contents = "Hello world"
                defaultAppearance = "/Helv 12 Tf 0 g"
            })
        }
        document = PdfDocumentLoader.openDocument(Robolectric.buildActivity(Activity::class.java).get(), Uri.fromFile(file))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        overlay = PageOverlayLayout(activity, configuration)
        activity.setContentView(overlay, ViewGroup.LayoutParams(400, 400))
        // PDF y runs upwards: the page's top (y = 200) is the view's top.
        overlay.setPage(document, 0, Matrix().apply { setScale(2f, -2f); postTranslate(0f, 400f) })
        overlay.listener = object : PageOverlayLayout.Listener {
            override fun onPageTapped(pdfPoint: PointF, annotation: Annotation?) {
                events += "tap ${annotation?.type}"
            }

            override fun onAnnotationsInRectangle(annotations: List<Annotation>) {
                events += "rect ${annotations.map { it.type }}"
            }

            override fun onAnnotationsEdited(annotations: List<Annotation>) {
                events += "edited ${annotations.size}"
            }
        }
    }

    /**
     * single() fails the test unless the page holds exactly one annotation of that type.
     */
    private inline fun <reified T : Annotation> annotation(): T = document.annotationProvider.getAnnotations(0).filterIsInstance<T>().single()

    private fun select(view: AnnotationView<*>) {
        overlay.setSelectedViews(listOf(view))
        // Idling runs whatever the selection posted to the main looper before the next touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : Annotation> shapeView(annotation: T): AnnotationView<*> =
        ShapeAnnotationView(overlay.context, configuration, null).apply { setAnnotation(annotation) }

    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            overlay.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromX, fromY)
        // Five moves, each a further fifth of the way, end exactly on the target, so the last move
        // and the up event agree.
        for (step in 1..5) send(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5)
        send(MotionEvent.ACTION_UP, toX, toY)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapFindsTheAnnotationAndDraggingTheBodyMovesItsBoxByTheDraggedDistance() {
        // A drag back to its own start acts as a tap; view (150, 150) is PDF (75, 125), inside the
        // square.
        drag(150f, 150f, 150f, 150f)
        assertEquals(listOf("tap SQUARE"), events)
        val square = annotation<SquareAnnotation>()
        select(shapeView(square))
        // 40 pixels right and 20 down are 20 points right and 10 down.
        drag(150f, 150f, 190f, 170f)
        assertEquals(RectF(70f, 140f, 120f, 90f), square.boundingBox)
        assertEquals("edited 1", events.last())
    }

    @Test
    fun theBottomRightHandleResizesWithinTheMinimumSizeAndThePage() {
        val square = annotation<SquareAnnotation>()
        select(shapeView(square))
        // The handle at view (200, 200) is the corner (100, 100); view (300, 240) is PDF (150,
        // 80), so right becomes 150 and bottom 80.
        drag(200f, 200f, 300f, 240f)
        assertEquals(RectF(50f, 150f, 150f, 80f), square.boundingBox)
        // Shrunk far below the minimum size of 16 points.
        drag(300f, 240f, 102f, 102f)
        // View (102, 102) is PDF (51, 149), which would leave a 1 by 1 point box, so the corner
        // stops 16 points from the fixed top-left corner (50, 150), at (66, 134).
        assertEquals(RectF(50f, 150f, 66f, 134f), square.boundingBox)
        // Dragged past the page's bottom-right corner.
        drag(132f, 132f, 450f, 460f)
        // The drag starts on that corner at view (132, 132); view (450, 460) is PDF (225, -30),
        // and the corner is clamped to the page edges x = 200 and y = 0.
        assertEquals(RectF(50f, 150f, 200f, 0f), square.boundingBox)
    }

    @Test
    fun aSelectionThatCannotBeResizedLeavesTheNextOneResizable() {
        val square = annotation<SquareAnnotation>()
        // The first selection is made while the flag is set; the flags are cleared before the
        // second selection, which must then resize.
        square.flags = EnumSet.of(AnnotationFlags.NOZOOM)
        select(shapeView(square))
        square.flags = EnumSet.noneOf(AnnotationFlags::class.java)
        select(shapeView(square))
        val before = square.boundingBox
        drag(200f, 200f, 300f, 240f)
        // Resized by its bottom-right corner, not moved.
        assertEquals(before.left, square.boundingBox.left)
        // A working corner handle adds 50 points of width; 45 leaves a margin.
        assertTrue(square.boundingBox.width() > before.width() + 45f)
    }

    @Test
    fun theRotationHandleTurnsAStamp() {
        val stamp = annotation<StampAnnotation>()
        select(shapeView(stamp))
        val handle = overlay.selectionLayout.scaleHandleDrawables.getValue(AnnotationSelectionLayout.ScaleHandle.ROTATION).center
        // From above the stamp's centre (300, 180) to its right: a quarter turn clockwise.
        drag(handle.x, handle.y, 380f, 180f)
        // The quarter turn is stored as a rotation of 270; the 60 by 20 box becomes 20 by 60 about
        // the same centre (150, 110).
        assertEquals(270, stamp.internal.rotation)
        assertEquals(RectF(140f, 140f, 160f, 80f), stamp.boundingBox)
    }

    @Test
    fun draggingALineEndHandleMovesThatEndPoint() {
        val line = annotation<LineAnnotation>()
        select(shapeView(line))
        // The end (100, 20) sits at view (200, 360); view (300, 300) is PDF (150, 50), while the
        // start (20, 20) stays.
        drag(200f, 360f, 300f, 300f)
        assertEquals(PointF(20f, 20f) to PointF(150f, 50f), line.points)
    }

    @Test
    fun resizingAFreeTextFitsItsTextSize() {
        val freeText = annotation<FreeTextAnnotation>()
        // Free text gets its own scalable view, not the shape view the other tests use.
        val view = ScalableFreeTextAnnotationView(overlay.context, document, configuration, AnnotationConfigurationRegistry())
        view.setAnnotation(freeText)
        select(view)
        // The bottom-right corner (240, 80) is pulled 60 points right and 40 down.
        drag(240f, 80f, 360f, 160f)
        // Left 20 and top 190 stay; right goes from 120 to 180 and bottom from 160 to 120.
        assertEquals(RectF(20f, 190f, 180f, 120f), freeText.boundingBox)
        // The text size, 12 in the default appearance, grows with the box.
        assertTrue(freeText.textSize > 12f)
        assertNotEquals(12f, freeText.textSize)
        // The top-right corner (360, 20) pulled 10 points right and 5 up: the bottom-left corner stays.
        drag(360f, 20f, 380f, 10f)
        assertEquals(RectF(20f, 195f, 190f, 120f), freeText.boundingBox)
    }

    @Test
    fun aRectangleDraggedOverAnEmptyAreaSelectsTheAnnotationsInside() {
        drag(2f, 2f, 260f, 398f)
        // View (2, 2) to (260, 398) covers PDF x 1 to 130 and y 1 to 199; the stamp reaches x 180
        // and is left out, and no tap is logged before the rectangle.
        assertEquals("rect [SQUARE, LINE, FREETEXT]", events.single())
    }
}

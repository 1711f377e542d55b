/*
 * Robolectric tests of annotation selection in the viewer, each on a one-page 200 x 200 point PDF
 * whose square annotations show builds with PDFBox. The first test drives selection, moving and
 * deselection through touch events sent with PageTouches, and records the selection listeners'
 * calls in order. The second works the inspector views found in the window. The third checks that
 * no editing views appear without the licence. Every test calls show first, because show grants
 * the licence and puts the document on screen before the fragment is used.
 */
package com.pspdfkit.ui

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.views.annotations.PageOverlayLayout
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.PageTouches
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.descendants
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.inspector.views.ColorInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView.ZIndexMove
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A 200 x 200 point page with squares in the viewer. */
@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class AnnotationSelectionViewerTest {
    @get:Rule val activities = ViewerRule()
    /**
     * The rule starts unlicensed, so only show's licence.grant() unlocks editing; a test that
     * passes licensed = false keeps it locked.
     */
    @get:Rule val licence = LicenceRule(licensed = false)

    /**
     * Lazy, so the rule is asked for the activity only once a test body runs, after the rules have
     * been applied, and not while the test instance is being built.
     */
    private val activity by lazy { activities.activity() }

    /** Shows the page with [squares] squares (each 20 points right of and above the one before), behind the licence if [licensed]. */
    private fun show(squares: Int = 1, licensed: Boolean = true): PdfFragment {
        if (licensed) licence.grant()
        // PDRectangle takes x, y, width and height, so square n covers x 50+20n to 100+20n and y
        // 100+20n to 150+20n in PDF points. With two squares, the first spans (50, 100)-(100, 150)
        // and the second, added last, spans (70, 120)-(120, 170).
        val file = pagePdf(PDRectangle(200f, 200f)) { _, page ->
            repeat(squares) { page.annotations.add(PDAnnotationSquare().apply { rectangle = PDRectangle(50f + 20 * it, 100f + 20 * it, 50f, 50f) }) }
        }
        val state = activity.showDocument(file)
        settle()
        return state.fragment.requirePdfFragment()
    }

    /**
     * Walks the whole view tree of the window and returns the first view of type T, or null when
     * none is shown; the licence test relies on that null.
     */
    private inline fun <reified T : View> find(): T? = activity.window.decorView.descendants().filterIsInstance<T>().firstOrNull()

    @Test
    fun aTappedSquareIsSelectedADragMovesItAndATapElsewhereDeselects() {
        val fragment = show()
        val events = mutableListOf<String>()
        fragment.addOnAnnotationSelectedListener(object : AnnotationManager.OnAnnotationSelectedListener {
            // Returning true lets every selection go ahead.
            override fun onPrepareAnnotationSelection(controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean) = true
            override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) {
                events += "selected ${annotation.type}"
            }
            override fun onAnnotationSelectionFinished(annotations: List<Annotation>, annotationCreated: Boolean) = Unit
        })
        fragment.addOnAnnotationDeselectedListener(object : AnnotationManager.OnAnnotationDeselectedListener {
            override fun onAnnotationDeselected(annotation: Annotation, annotationRemoved: Boolean) {
                events += "deselected ${annotation.type}"
            }
        })

        val page = PageTouches(activity, 200f, 200f)
        fun tap(point: PointF) {
            page.touch(MotionEvent.ACTION_DOWN, point, settle = false)
            page.touch(MotionEvent.ACTION_UP, point)
        }

        // (75, 125) is the centre of the only square, which covers (50, 100)-(100, 150).
        tap(PointF(75f, 125f))
        waitUntil { fragment.selectedAnnotations.isNotEmpty() }
        assertEquals(listOf("selected ${AnnotationType.SQUARE}"), events)
        // Copied, so the later move cannot change the box that the result is compared with.
        val before = RectF(fragment.selectedAnnotations.single().boundingBox)

        page.touch(MotionEvent.ACTION_DOWN, PointF(75f, 125f))
        page.touch(MotionEvent.ACTION_MOVE, PointF(85f, 120f))
        page.touch(MotionEvent.ACTION_MOVE, PointF(95f, 115f))
        page.touch(MotionEvent.ACTION_UP, PointF(95f, 115f))
        // 20 points right and 10 down.
        val box = fragment.document!!.annotationProvider.getAnnotations(0).single().boundingBox
        // The box is read back from the annotation provider, so the move must reach the document
        // and not only the screen. The drag from (75, 125) to (95, 115) is +20 in x and -10 in y.
        // Since top lies above bottom in PDF points, 10 down lowers both edges by 10.
        assertEquals(RectF(before.left + 20f, before.top - 10f, before.right + 20f, before.bottom - 10f), box)

        // After the move the square covers (70, 90)-(120, 140), so (170, 180) falls on empty page.
        tap(PointF(170f, 180f))
        waitUntil { fragment.selectedAnnotations.isEmpty() }
        // Compared with the last event only, because the list still holds the earlier selection.
        assertEquals("deselected ${AnnotationType.SQUARE}", events.last())
    }

    @Test
    fun theInspectorOfTheSelectionColoursItAndBringsItToTheFront() {
        val fragment = show(squares = 2)
        val document = fragment.document!!
        // The first square added. Its final assertion expects TO_FRONT to move it to the end of
        // the provider's list, so the list order is taken as the drawing order.
        val bottom = document.annotationProvider.getAnnotations(0).first()
        fragment.setSelectedAnnotation(bottom)
        settle()
        val version = fragment.pageVersion(0)

        // Clicking the colour inspector's second child must set the colour to Color.RED and raise
        // page 0's version above the one read before.
        find<ColorInspectorView>()!!.getChildAt(1).performClick()
        assertEquals(Color.RED, bottom.color)
        assertTrue(fragment.pageVersion(0) > version)

        // After TO_FRONT the square must come last in the provider's list, behind the square that
        // was added second.
        find<ZIndexInspectorView>()!!.getButton(ZIndexMove.TO_FRONT).performClick()
        assertEquals(bottom, document.annotationProvider.getAnnotations(0).last())
    }

    @Test
    fun withoutTheLicenceASelectedSquareGetsNeitherHandlesNorInspector() {
        // Leaves the rule's unlicensed state in place.
        val fragment = show(licensed = false)
        fragment.setSelectedAnnotation(fragment.document!!.annotationProvider.getAnnotations(0).single())
        settle()
        // Neither the overlay layout nor the colour inspector may be anywhere in the window, even
        // though the square is selected.
        assertNull(find<PageOverlayLayout>())
        assertNull(find<ColorInspectorView>())
    }
}

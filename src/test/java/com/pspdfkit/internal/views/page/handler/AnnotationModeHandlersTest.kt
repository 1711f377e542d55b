/*
 * Drives the page mode handlers directly, with no view. Each handler comes from an
 * AnnotationCreationController for one tool and is attached to a PageLayout object that reports
 * page 0 and a y-flipping transform. drag turns PDF points into a down event, ten moves and an up
 * event in layer coordinates. The tests then read the page's annotations to check text markup,
 * redaction and erasing, with expected rects taken from the same document's text rects, each found
 * by its word's place in WORDS. Two further tests cover the redaction UI coordinator's flags and
 * the length of a rounded rectangle path.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.annotations.shapes.helpers.createRoundedRectPath
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator
import com.pspdfkit.internal.ui.redaction.RedactionUiCoordinatorProvider
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.WORDS
import com.pspdfkit.jetpack.compose.wordsPdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mode handlers on a 600 x 800 pt page with one line of words, shown at scale 1 (a point is a pixel). */
@RunWith(RobolectricTestRunner::class)
class AnnotationModeHandlersTest {
    @get:Rule val licence = LicenceRule()

    private lateinit var document: PdfDocument
    /**
     * A new controller is built before each test, so a tool chosen in one test never carries into
     * the next.
     */
    private lateinit var controller: AnnotationCreationController

    @Before
    fun setUp() {
        document = PdfDocumentLoader.openDocument(ApplicationProvider.getApplicationContext(), Uri.fromFile(wordsPdf()))
        controller = AnnotationCreationController(PdfConfiguration())
    }

    /**
     * Gives the handlers page 0 of the open document and the same flip that drag applies by hand,
     * and ignores redraw requests.
     */
    private val layout = object : PageLayout {
        override val document get() = this@AnnotationModeHandlersTest.document
        override val pageIndex = 0

        // PDF y grows upwards, the layer's downwards.
        override fun getPdfToViewTransformation(reuse: Matrix?) = (reuse ?: Matrix()).apply { setScale(1f, -1f); postTranslate(0f, 800f) }

        override fun invalidate() {}
    }

    /**
     * The assertion makes a rejected tool change fail at once. Every call builds and attaches a
     * new handler, so two calls for one tool act as two separate gestures.
     */
    private fun handlerFor(tool: AnnotationTool): PageModeHandler {
        assertTrue(controller.changeAnnotationCreationMode(tool))
        return controller.createPageModeHandler()!!.also { it.onAttach(layout) }
    }

    /** Drags in steps from [from] to [to], both in PDF points. */
    private fun PageModeHandler.drag(from: PointF, to: PointF) {
        // All events share one timestamp, so the gesture carries no timing between its steps.
        val time = SystemClock.uptimeMillis()
        // The y coordinate becomes 800 - y to match the layout's transform. Each event is recycled
        // only after onTouchEvent has returned.
        fun send(action: Int, x: Float, y: Float) = MotionEvent.obtain(time, time, action, x, 800f - y, 0).also { onTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, from.x, from.y)
        // The moves are evenly spaced: a drag from x = 100 to x = 400 moves by 30 per step,
        // reaching 190 at step 3 and 400 at step 10.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10)
        send(MotionEvent.ACTION_UP, to.x, to.y)
    }

    /**
     * Finds the word by its first occurrence in WORDS, so a word that appears twice always gives
     * the rects of the first one.
     */
    private fun word(word: String) = document.getPageTextRects(0, WORDS.indexOf(word), word.length)

    /**
     * Returns the centre of a single character's rect, charIndex characters into the word, so a
     * drag can start or end inside a word.
     */
    private fun centreOf(word: String, charIndex: Int) =
        document.getPageTextRects(0, WORDS.indexOf(word) + charIndex, 1).single().let { PointF(it.centerX(), it.centerY()) }

    /**
     * Polls every 10 ms for up to 5 s, then asserts that the page is empty. A removal that lands
     * after drag returns still passes, while one that never happens fails with the list that
     * remains.
     */
    private fun awaitNoAnnotations() {
        val end = System.currentTimeMillis() + 5000
        while (document.annotationProvider.getAnnotations(0).isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(emptyList<Any>(), document.annotationProvider.getAnnotations(0))
    }

    @Test
    fun textMarkupToolsMarkTheWholeWordsOfADrag() {
        val types = mapOf(
            AnnotationTool.UNDERLINE to AnnotationType.UNDERLINE,
            AnnotationTool.HIGHLIGHT to AnnotationType.HIGHLIGHT,
            AnnotationTool.STRIKEOUT to AnnotationType.STRIKEOUT,
            AnnotationTool.SQUIGGLY to AnnotationType.SQUIGGLY,
        )
        // All four tools mark the same document in turn, so each check filters by its own type and
        // ignores the annotations of the tools before it.
        types.forEach { (tool, type) ->
            handlerFor(tool).drag(centreOf("brave", 2), centreOf("new", 1))
            val annotations = document.annotationProvider.getAnnotations(0).filter { it.type == type }
            assertEquals(1, annotations.size)
            // The drag runs from the third letter of "brave" to the second letter of "new", yet
            // both whole words are expected, in reading order.
            assertEquals(word("brave") + word("new"), (annotations.single() as BaseRectsAnnotation).rects)
        }
    }

    @Test
    fun aDragOverNoTextAddsNothing() {
        // The area spans x 100..400 and y 200..300, far below the line of text near y = 600.
        handlerFor(AnnotationTool.UNDERLINE).drag(PointF(100f, 300f), PointF(400f, 200f))
        assertEquals(emptyList<Any>(), document.annotationProvider.getAnnotations(0))
    }

    @Test
    fun anOverlappingMarkupJoinsTheOneOnThePage() {
        handlerFor(AnnotationTool.HIGHLIGHT).drag(centreOf("brave", 1), centreOf("brave", 3))
        // The second drag overlaps the first highlight, and single() then requires one highlight
        // that covers both words.
        handlerFor(AnnotationTool.HIGHLIGHT).drag(centreOf("brave", 2), centreOf("new", 1))
        val highlight = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(word("brave") + word("new"), highlight.rects)
    }

    @Test
    fun redactionFollowsTheTextOrTheDraggedAreaAndDropsASmallOne() {
        val redaction = handlerFor(AnnotationTool.REDACTION)
        redaction.drag(centreOf("brave", 2), centreOf("new", 1))
        val overText = document.annotationProvider.getAnnotations(0).single() as RedactionAnnotation
        // The expected rects are the page's text rects inside the dragged x span and the band y
        // 600..610.
        val expected = document.getPageTextRects(0, RectF(centreOf("brave", 2).x, 610f, centreOf("new", 1).x, 600f), false, true)
        assertEquals(expected, overText.rects)

        document.annotationProvider.removeAnnotationFromPage(overText)
        // Over empty page space, the redaction takes the dragged rectangle itself. Its top of 300
        // is above its bottom of 200, because PDF y grows upwards.
        redaction.drag(PointF(100f, 300f), PointF(400f, 200f))
        val area = document.annotationProvider.getAnnotations(0).single() as RedactionAnnotation
        assertEquals(listOf(RectF(100f, 300f, 400f, 200f)), area.rects)
        assertEquals(RectF(100f, 300f, 400f, 200f), area.boundingBox)

        document.annotationProvider.removeAnnotationFromPage(area)
        // A drag of only 10 x 10 points leaves no redaction behind.
        redaction.drag(PointF(100f, 300f), PointF(110f, 290f))
        awaitNoAnnotations()
    }

    @Test
    fun erasingAcrossTheMiddleOfAnInkLineLeavesTwoLines() {
        val ink = InkAnnotation(0).apply {
            lineWidth = 2f
            // The ink line has 101 points from x = 100 to x = 300 at y = 100, so x = 200 is the
            // point at index 50.
            lines = listOf((0..100).map { PointF(100f + it * 2, 100f) })
        }
        document.annotationProvider.addAnnotationToPage(ink)
        // This vertical stroke at x = 200 crosses the line at its middle point, splitting it into
        // a left and a right part.
        handlerFor(AnnotationTool.ERASER).drag(PointF(200f, 150f), PointF(200f, 50f))
        val lines = ink.lines
        assertEquals(2, lines.size)
        assertTrue(lines[0].last().x < 200f && lines[1].first().x > 200f)

        // This stroke runs along the whole line, from before x = 100 to past x = 300, so every
        // point is erased and the ink annotation is removed.
        handlerFor(AnnotationTool.ERASER).drag(PointF(90f, 100f), PointF(310f, 100f))
        awaitNoAnnotations()
    }

    @Test
    fun redactionUiNeedsBothTheSettingAndTheLicence() {
        // Leaves every member of the interface at its default.
        val userInterface = object : PdfActivityUserInterfaceCoordinator {}
        // Only the provider built with both flags true returns a coordinator; clearing either flag
        // gives null.
        assertNotNull(RedactionUiCoordinatorProvider(true, true).createCoordinator(userInterface))
        assertNull(RedactionUiCoordinatorProvider(true, false).createCoordinator(userInterface))
        assertNull(RedactionUiCoordinatorProvider(false, true).createCoordinator(userInterface))
    }

    @Test
    fun aRoundedRectHasFourRoundCorners() {
        // The square is 100 points with corner radii of 10, so the expected length is 320 + 62.8 =
        // 382.8 points, with a tolerance of 0.5.
        val path = createRoundedRectPath(RectF(0f, 0f, 100f, 100f), 10f, 10f, Path())
        // Four straight sides of 80 and four quarter circles of radius 10.
        assertEquals(320f + 2 * Math.PI.toFloat() * 10f, PathMeasure(path, false).length, 0.5f)
    }
}

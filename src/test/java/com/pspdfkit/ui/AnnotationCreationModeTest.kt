package com.pspdfkit.ui

import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.PageTouches
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.WORDS
import com.pspdfkit.jetpack.compose.hasText
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.wordsPdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class AnnotationCreationModeTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    @Test
    fun theMenusAnnotationItemOpensTheToolsAndAnUnderlineDragMarksTheWords() {
        val activity = activities.activity()
        val state = activity.showDocument(wordsPdf())
        val document = state.fragment.document!!

        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        // The markup group's button shows its first tool.
        assertTrue(activity.hasText("highlight"))
        assertTrue(state.fragment.requirePdfFragment().annotationCreationController!!.changeAnnotationCreationMode(AnnotationTool.UNDERLINE))
        settle()

        fun centre(word: String, char: Int) =
            document.getPageTextRects(0, WORDS.indexOf(word) + char, 1).single().let { PointF(it.centerX(), it.centerY()) }
        val page = PageTouches(activity, 600f, 800f)
        val from = centre("brave", 2)
        val to = centre("new", 1)
        page.touch(MotionEvent.ACTION_DOWN, from)
        page.touch(MotionEvent.ACTION_MOVE, PointF((from.x + to.x) / 2, from.y))
        page.touch(MotionEvent.ACTION_UP, to)
        val underline = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(AnnotationType.UNDERLINE, underline.type)
        val words = listOf("brave", "new").flatMap { document.getPageTextRects(0, WORDS.indexOf(it), it.length) }
        assertEquals(words, underline.rects)
    }
}

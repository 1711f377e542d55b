package com.pspdfkit.ui

import android.graphics.PointF
import android.net.Uri
import androidx.activity.compose.setContent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.views.page.PAGE_OVERLAY_TEST_TAG
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.hasText
import com.pspdfkit.jetpack.compose.semanticsNodes
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.io.File
import kotlin.math.min
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.After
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

    @After
    fun tearDown() {
        Modules.features = Features()
    }

    @Test
    fun theMenusAnnotationItemOpensTheToolsAndAnUnderlineDragMarksTheWords() {
        Modules.features = object : Features() {
            override fun hasLicenseFeature(feature: NativeLicenseFeatures) = true
        }
        val text = "Hello brave new World"
        val file = File.createTempFile("words", ".pdf").also { file ->
            PDDocument().use { pdf ->
                val page = PDPage(PDRectangle(600f, 800f))
                pdf.addPage(page)
                PDPageContentStream(pdf, page).use {
                    it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 20f); it.newLineAtOffset(100f, 600f)
                    it.showText(text); it.endText()
                }
                pdf.save(file)
            }
        }
        lateinit var state: DocumentState
        val activity = activities.activity()
        activity.setContent {
            state = rememberDocumentState(Uri.fromFile(file))
            DocumentView(state)
        }
        waitUntil { runCatching { state.fragment.document != null }.getOrDefault(false) }
        val document = state.fragment.document!!

        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        // The markup group's button shows its first tool.
        assertTrue(activity.hasText("highlight"))
        assertTrue(state.fragment.requirePdfFragment().annotationCreationController!!.changeAnnotationCreationMode(AnnotationTool.UNDERLINE))
        settle()

        fun centre(word: String, char: Int) =
            document.getPageTextRects(0, text.indexOf(word) + char, 1).single().let { PointF(it.centerX(), it.centerY()) }
        val overlay = activity.semanticsNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == PAGE_OVERLAY_TEST_TAG }.boundsInWindow
        val scale = min(overlay.width / 600f, overlay.height / 800f)
        fun touch(action: Int, point: PointF) {
            val x = overlay.left + (overlay.width - 600f * scale) / 2 + point.x * scale
            val y = overlay.top + (overlay.height - 800f * scale) / 2 + (800f - point.y) * scale
            val time = SystemClock.uptimeMillis()
            MotionEvent.obtain(time, time, action, x, y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
            settle()
        }
        val from = centre("brave", 2)
        val to = centre("new", 1)
        touch(MotionEvent.ACTION_DOWN, from)
        touch(MotionEvent.ACTION_MOVE, PointF((from.x + to.x) / 2, from.y))
        touch(MotionEvent.ACTION_UP, to)
        val underline = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(AnnotationType.UNDERLINE, underline.type)
        val words = listOf("brave", "new").flatMap { document.getPageTextRects(0, text.indexOf(it), it.length) }
        assertEquals(words, underline.rects)
    }
}

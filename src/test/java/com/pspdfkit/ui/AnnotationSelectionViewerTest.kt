package com.pspdfkit.ui

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.views.page.PAGE_OVERLAY_TEST_TAG
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.semanticsNodes
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.inspector.views.ColorInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView.ZIndexMove
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.min

/** A 200 x 200 point page with squares in the viewer. */
@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class AnnotationSelectionViewerTest {
    @get:Rule val activities = ViewerRule()

    @After
    fun tearDown() {
        Modules.features = Features()
    }

    private val activity by lazy { activities.activity() }

    /** Shows the page with [squares] squares (each 20 points right of and above the one before) behind the licence. */
    private fun show(squares: Int = 1): PdfFragment {
        Modules.features = object : Features() {
            override fun hasLicenseFeature(feature: NativeLicenseFeatures) = true
        }
        val file = File.createTempFile("square", ".pdf").also { file ->
            PDDocument().use { pdf ->
                val page = PDPage(PDRectangle(200f, 200f))
                pdf.addPage(page)
                repeat(squares) { page.annotations.add(PDAnnotationSquare().apply { rectangle = PDRectangle(50f + 20 * it, 100f + 20 * it, 50f, 50f) }) }
                pdf.save(file)
            }
        }
        lateinit var state: DocumentState
        activity.setContent {
            state = rememberDocumentState(Uri.fromFile(file))
            DocumentView(state)
        }
        waitUntil { runCatching { state.fragment.document != null }.getOrDefault(false) }
        settle()
        return state.fragment.requirePdfFragment()
    }

    @Test
    fun aTappedSquareIsSelectedADragMovesItAndATapElsewhereDeselects() {
        val fragment = show()
        val events = mutableListOf<String>()
        fragment.addOnAnnotationSelectedListener(object : AnnotationManager.OnAnnotationSelectedListener {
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

        val overlay = activity.semanticsNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == PAGE_OVERLAY_TEST_TAG }.boundsInWindow
        val scale = min(overlay.width / 200f, overlay.height / 200f)
        var downTime = 0L
        fun touch(action: Int, point: PointF, settle: Boolean = true) {
            val x = overlay.left + (overlay.width - 200f * scale) / 2 + point.x * scale
            val y = overlay.top + (overlay.height - 200f * scale) / 2 + (200f - point.y) * scale
            val time = SystemClock.uptimeMillis()
            if (action == MotionEvent.ACTION_DOWN) downTime = time
            MotionEvent.obtain(downTime, time, action, x, y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
            if (settle) settle()
        }
        fun tap(point: PointF) {
            touch(MotionEvent.ACTION_DOWN, point, settle = false)
            touch(MotionEvent.ACTION_UP, point)
        }

        tap(PointF(75f, 125f))
        waitUntil { fragment.selectedAnnotations.isNotEmpty() }
        assertEquals(listOf("selected ${AnnotationType.SQUARE}"), events)
        val before = RectF(fragment.selectedAnnotations.single().boundingBox)

        touch(MotionEvent.ACTION_DOWN, PointF(75f, 125f))
        touch(MotionEvent.ACTION_MOVE, PointF(85f, 120f))
        touch(MotionEvent.ACTION_MOVE, PointF(95f, 115f))
        touch(MotionEvent.ACTION_UP, PointF(95f, 115f))
        // 20 points right and 10 down.
        val box = fragment.document!!.annotationProvider.getAnnotations(0).single().boundingBox
        assertEquals(RectF(before.left + 20f, before.top - 10f, before.right + 20f, before.bottom - 10f), box)

        tap(PointF(170f, 180f))
        waitUntil { fragment.selectedAnnotations.isEmpty() }
        assertEquals("deselected ${AnnotationType.SQUARE}", events.last())
    }

    @Test
    fun theInspectorOfTheSelectionColoursItAndBringsItToTheFront() {
        val fragment = show(squares = 2)
        val document = fragment.document!!
        val bottom = document.annotationProvider.getAnnotations(0).first()
        fragment.setSelectedAnnotation(bottom)
        settle()
        fun <T : View> find(type: Class<T>, view: View = activity.window.decorView): T? =
            if (type.isInstance(view)) type.cast(view) else (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(type, it) }
        val version = fragment.pageVersion(0)

        find(ColorInspectorView::class.java)!!.getChildAt(1).performClick()
        assertEquals(Color.RED, bottom.color)
        assertTrue(fragment.pageVersion(0) > version)

        find(ZIndexInspectorView::class.java)!!.getButton(ZIndexMove.TO_FRONT).performClick()
        assertEquals(bottom, document.annotationProvider.getAnnotations(0).last())
    }
}

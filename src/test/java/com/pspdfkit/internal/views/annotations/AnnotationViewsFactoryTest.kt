/*
 * Checks which view the annotation view factory creates for seven annotation types under both
 * overlay render strategies, and that every created view passes the factory's compatibility check
 * for the current strategy. A viewer fragment supplies the context and configuration, and each
 * view is recycled once it has been checked.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.pdfFile
import com.pspdfkit.jetpack.compose.showFragment
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy.Strategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each annotation type gets the view of the factory's table, and the view passes the factory's own compatibility check. */
@RunWith(RobolectricTestRunner::class)
class AnnotationViewsFactoryTest {
    @get:Rule val viewerRule = ViewerRule()

    @Test
    fun eachTypeGetsTheViewOfItsStrategyAndThatViewIsCompatible() {
        val activity = viewerRule.activity()
        val fragment = activity.showFragment(PdfFragment.newInstance(Uri.fromFile(pdfFile(pages = 1)), PdfConfiguration()))
        val factory = AnnotationViewsFactoryImpl(activity, fragment, fragment.configuration)
        // With top 60 over bottom 10 in PDF order, a 50 by 50 point box on page 0 that all the
        // annotations share.
        val box = RectF(10f, 60f, 60f, 10f)
        val annotations = listOf(
            SquareAnnotation(0, box), NoteAnnotation(0, box, "Note", "Comment"), FreeTextAnnotation(0, box, "Text"),
            SoundAnnotation(0, box), HighlightAnnotation(0, listOf(box)), RedactionAnnotation(0, listOf(box)), StampAnnotation(0, box, "Stamp"),
        )
        fun viewsOf(strategy: Strategy): List<String> {
            // The provider returns the same strategy for every annotation, so the whole list
            // follows it.
            factory.setAnnotationOverlayRenderStrategy(AnnotationOverlayRenderStrategy { strategy })
            return annotations.map { annotation: Annotation ->
                val view = factory.createAnnotationView(annotation)
                assertTrue(factory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(view))
                factory.recycleAnnotationView(view)
                view.javaClass.simpleName
            }
        }
        // With platform rendering, shapes, notes, free text and sound get views of their own,
        // while highlight, redaction and stamp get rendered views.
        assertEquals(
            listOf("ShapeAnnotationView", "IconAnnotationView", "ScalableFreeTextAnnotationView", "SoundAnnotationView", "RenderedMarkupAnnotationView", "RenderedRedactionAnnotationView", "RenderedAnnotationView"),
            viewsOf(Strategy.PLATFORM_RENDERING),
        )
        // With appearance stream rendering every type is drawn by a rendered view; highlights and
        // redactions keep their specialised rendered views.
        assertEquals(
            listOf("RenderedAnnotationView", "RenderedAnnotationView", "RenderedAnnotationView", "RenderedAnnotationView", "RenderedMarkupAnnotationView", "RenderedRedactionAnnotationView", "RenderedAnnotationView"),
            viewsOf(Strategy.AP_STREAM_RENDERING),
        )
    }
}

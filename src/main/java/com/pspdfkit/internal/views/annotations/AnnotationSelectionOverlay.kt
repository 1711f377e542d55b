package com.pspdfkit.internal.views.annotations

import android.graphics.Matrix
import android.graphics.PointF
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.ui.PdfFragment

/**
 * The selection over [pageIndex] of [document] while [fragment] has annotations of that page selected: a
 * [PageOverlayLayout] placed through [pageToView] that shows them in the views of the fragment's annotation views
 * factory. An edit is kept in the annotations and the page drawn again; a tap goes to the fragment (it selects the
 * annotation there or deselects); a rectangle selects the editable annotations inside it.
 */
@Composable
internal fun AnnotationSelectionOverlay(fragment: PdfFragment, document: PdfDocument, pageIndex: Int, pageToView: Matrix) {
    val selected = fragment.selectedAnnotations.filter { it.pageIndex == pageIndex }
    if (selected.isEmpty()) return
    val factory = fragment.annotationViewsFactory
    AndroidView(
        factory = { context ->
            PageOverlayLayout(context, fragment.configuration).apply {
                listener = object : PageOverlayLayout.Listener {
                    override fun onPageTapped(pdfPoint: PointF, annotation: Annotation?) = fragment.onPageTapped(pageIndex, pdfPoint)

                    override fun onAnnotationsInRectangle(annotations: List<Annotation>) =
                        fragment.selectAnnotations(annotations.filter { Modules.getFeatures().canEditAnnotation(fragment.configuration, it) })

                    override fun onAnnotationsEdited(annotations: List<Annotation>) = fragment.notifyPageUpdated(pageIndex)
                }
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = { layout ->
            // Read so that the views show the annotations again whenever the page is drawn again.
            fragment.pageVersion(pageIndex)
            layout.setPage(document, pageIndex, pageToView)
            if (layout.selectedViews.map { it.annotation } != selected) {
                layout.selectedViews.forEach(factory::recycleAnnotationView)
                layout.setSelectedViews(selected.map(factory::createAnnotationView))
            } else {
                layout.selectedViews.forEach { it.refresh() }
            }
        },
        onRelease = { layout -> layout.selectedViews.forEach(factory::recycleAnnotationView) },
    )
}

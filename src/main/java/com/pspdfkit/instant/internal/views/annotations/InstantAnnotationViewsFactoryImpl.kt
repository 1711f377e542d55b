/*
 * Builds the overlay views for annotations in an InstantPdfFragment, giving each stamp annotation
 * that carries a bitmap an InstantAssetAnnotationView and leaving every other annotation to
 * AnnotationViewsFactoryImpl. These asset views come from this class's own recycler and go back to
 * it in recycleAnnotationView. That method also drops them from the inherited
 * renderedAnnotationViews, which createAnnotationView may have added them to.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.content.Context
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

class InstantAnnotationViewsFactoryImpl(
    context: Context,
    fragment: InstantPdfFragment,
    configuration: PdfConfiguration,
) : AnnotationViewsFactoryImpl(context, fragment, configuration) {

    /**
     * Keeps asset views apart from the parent's views and is sized by
     * MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE.
     */
    private val imageStampAnnotationViewRecycler = Recycler<InstantAssetAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy,
    ): AnnotationView<*> {
        // An asset view needs the document, so creation fails with IllegalStateException while
        // none is loaded, and this happens before the branch, so it applies even to annotations
        // the parent would handle.
        val document = pdfFragment.document
        if (document == null) {
            throw IllegalStateException("Annotation view can be created only while document is loaded!")
        }

        // The && short-circuits, so the StampAnnotation cast runs only for STAMP annotations.
        return if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            // The lambda passed to get builds a view bound to the document that is loaded now.
            imageStampAnnotationViewRecycler.get {
                InstantAssetAnnotationView(context, configuration, document)
            }.apply {
                setAnnotation(annotation)
                if (isRenderedAnnotationView(this)) {
                    renderedAnnotationViews.add(this)
                }
            }
        } else {
            super.createAnnotationView(annotation, annotationRenderStrategy)
        }
    }

    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        val annotation = annotationView.annotation ?: return false
        // An image stamp's view is compatible only if it is an InstantAssetAnnotationView, as
        // createAnnotationView makes it.
        return if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            annotationView is InstantAssetAnnotationView
        } else {
            super.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)
        }
    }

    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // Only asset views go to this factory's recycler; every other view takes the parent's
        // path.
        if (annotationView is InstantAssetAnnotationView) {
            imageStampAnnotationViewRecycler.recycle(annotationView)
            renderedAnnotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }
}

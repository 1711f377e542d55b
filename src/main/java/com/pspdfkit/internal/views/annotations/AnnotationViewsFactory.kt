/*
 * Declares how annotation views are created, with either the current render strategy or a chosen
 * one, how they are handed back for recycling, and how listeners observe them.
 */
package com.pspdfkit.internal.views.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.annotations.AnnotationViewsListener
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

/** Creates and recycles the views that show annotations over the pages. */
interface AnnotationViewsFactory {
    fun addAnnotationViewsListener(listener: AnnotationViewsListener)

    fun removeAnnotationViewsListener(listener: AnnotationViewsListener)

    fun canCreateViewForAnnotation(annotation: Annotation): Boolean

    fun createAnnotationView(annotation: Annotation): AnnotationView<*>

    fun createAnnotationView(annotation: Annotation, annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy): AnnotationView<*>

    /**
     * The selection overlay returns each view here whenever it replaces the selection or is
     * released.
     */
    fun recycleAnnotationView(annotationView: AnnotationView<*>)

    fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean

    fun onDestroyViews()

    /**
     * Null is accepted.
     */
    fun setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy?)
}

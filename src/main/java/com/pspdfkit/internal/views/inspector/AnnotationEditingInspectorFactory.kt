/*
 * Turns a selection into property rows: color, fill color, thickness, text size, font, opacity
 * and, for a single annotation, stacking order. Which rows appear and their starting values come
 * from the first annotation alone. Each row's callback hands the picked value to a setter applied
 * to every selected annotation, and the pages of those that changed are drawn again. The z-order
 * row is kept in a field so its buttons can be updated after a move, which goes through the
 * document's annotation provider.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.graphics.Color
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.ui.inspector.views.ColorInspectorView
import com.pspdfkit.ui.inspector.views.FontInspectorView
import com.pspdfkit.ui.inspector.views.SliderInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView.ZIndexMove
import io.reactivex.rxjava3.core.Completable
import kotlin.math.roundToInt

/**
 * Builds the inspector rows for the annotations selected in the controller's viewer. A picked value goes to each of
 * them through its setter, and the pages of those it changed are drawn again.
 */
internal class AnnotationEditingInspectorFactory(val controller: AnnotationEditingInspectorController) {

    /**
     * Null until rows are built, and whenever more than one annotation is selected; the enable
     * check then changes nothing.
     */
    private var zIndexInspectorView: ZIndexInspectorView? = null

    /** The rows for [annotations], as far as the first of them has each property; the order row for one alone. */
    fun createInspectorViews(context: Context, annotations: List<Annotation>): List<PropertyInspectorView> {
        // The list must not be empty, as first throws on it; AnnotationEditingInspector only calls
        // this with a non-empty selection.
        val annotation = annotations.first()
        val inspectorViews = mutableListOf<PropertyInspectorView>()
        val collector = InspectorViewCollector(inspectorViews)
        // Rows go to the collector in display order, with null standing for a property the first
        // annotation lacks.
        collector(ColorInspectorView(context, COLORS, annotation.color) { applyToAnnotations(annotations, ForegroundColorSetter(it)) })
        collector(
            when (annotation.type) {
                in FILLED_TYPES -> ColorInspectorView(context, COLORS, annotation.fillColor) { applyToAnnotations(annotations, FillColorSetter(it)) }
                in LINE_TYPES -> ColorInspectorView(context, COLORS, annotation.fillColor) { applyToAnnotations(annotations, LineEndsFillColorSetter(it)) }
                else -> null
            },
        )
        collector(
            if (annotation.type in FILLED_TYPES || annotation.type in LINE_TYPES || annotation.type == AnnotationType.INK) {
                // Border width starts the slider rounded into steps of 1 to 40, so a 2.6 pt border
                // starts it at 3.
                SliderInspectorView(context, 1..MAX_THICKNESS, annotation.borderWidth.roundToInt()) { applyToAnnotations(annotations, ThicknessSetter(it, this)) }
            } else {
                null
            },
        )
        collector(
            (annotation as? FreeTextAnnotation)?.let {
                SliderInspectorView(context, MIN_TEXT_SIZE..MAX_TEXT_SIZE, it.textSize.roundToInt()) { size -> applyToAnnotations(annotations, TextSizeSetter(size, this)) }
            },
        )
        collector((annotation as? FreeTextAnnotation)?.let { FontInspectorView(context, FONTS, it.fontName) { font -> applyToAnnotations(annotations, FontSetter(font, this)) } })
        // The slider works in percent: 35 sets alpha 0.35, and an alpha of 0.347 starts it at 35.
        collector(SliderInspectorView(context, 0..100, (annotation.alpha * 100).roundToInt()) { applyToAnnotations(annotations, AlphaSetter(it / 100f)) })
        zIndexInspectorView = if (annotations.size == 1) ZIndexInspectorView(context) { move -> moveAnnotation(annotation, move) } else null
        collector(zIndexInspectorView)
        // The buttons get their first state now that the z-order row exists.
        if (annotations.size == 1) checkZIndexReorderingButtonsEnabled(annotation)
        return inspectorViews
    }

    /** Offers the moves that change [annotation]'s place among the annotations of its page. */
    fun checkZIndexReorderingButtonsEnabled(annotation: Annotation) {
        // Without a document the buttons keep their current state.
        val annotationProvider = controller.fragment.document?.annotationProvider ?: return
        val zIndex = annotationProvider.getZIndex(annotation)
        // Z-index 0 is the back and count − 1 the front. With five annotations on the page, one at
        // 4 can only move backward, and a lone annotation can move neither way.
        val lastZIndex = annotationProvider.getAnnotations(annotation.pageIndex).size - 1
        zIndexInspectorView?.setButtonsEnabled(canMoveForward = zIndex < lastZIndex, canMoveBackward = zIndex > 0)
    }

    private fun moveAnnotation(annotation: Annotation, move: ZIndexMove) {
        val annotationProvider = controller.fragment.document?.annotationProvider ?: return
        val zIndex = annotationProvider.getZIndex(annotation)
        val lastZIndex = annotationProvider.getAnnotations(annotation.pageIndex).size - 1
        // Steps clamp to the page's range: from index 2 of 0..4, FORWARD gives 3 and TO_FRONT
        // gives 4, and BACKWARD from 0 stays 0.
        val newZIndex = when (move) {
            ZIndexMove.TO_FRONT -> lastZIndex
            ZIndexMove.FORWARD -> minOf(zIndex + 1, lastZIndex)
            ZIndexMove.BACKWARD -> maxOf(zIndex - 1, 0)
            ZIndexMove.TO_BACK -> 0
        }
        // No scheduler is given, so subscribe runs the move at once on the calling thread; the
        // observer also gets the index from before the move.
        Completable.fromAction { annotationProvider.moveAnnotation(annotation, newZIndex) }
            .subscribe(ZIndexReorderObserver(this, annotation, zIndex, annotationProvider))
    }

    private fun applyToAnnotations(annotations: List<Annotation>, setter: (Annotation) -> Boolean) {
        // Only annotations whose setter returned true count, and each of their pages is notified
        // once. Two changed annotations on page 4 and an unchanged one on page 7 redraw page 4
        // only.
        annotations.filter(setter).map { it.pageIndex }.distinct().forEach { controller.fragment.notifyPageUpdated(it) }
    }

    private companion object {
        val COLORS = listOf(Color.BLACK, Color.RED, Color.rgb(255, 165, 0), Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE)
        val FILLED_TYPES = setOf(AnnotationType.SQUARE, AnnotationType.CIRCLE, AnnotationType.POLYGON)
        val LINE_TYPES = setOf(AnnotationType.LINE, AnnotationType.POLYLINE)
        val FONTS = listOf(InternalFont.Helvetica, InternalFont.Courier, InternalFont.Times)
        const val MAX_THICKNESS = 40
        const val MIN_TEXT_SIZE = 6
        const val MAX_TEXT_SIZE = 72
    }
}

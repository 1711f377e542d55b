/*
 * Turns a drag on one page into a rect-based markup annotation. onTouchEvent grows a view-space
 * selection rectangle from the down point. updateSelection converts that rectangle to PDF points,
 * asks the document for the text rects inside it, and either reshapes the current annotation or
 * adds a new one from the subclass's createAnnotation to the page at once. When the drag ends, is
 * cancelled, or the handler is detached mid-drag, finishEditing removes an invalid result or folds
 * it into an overlapping one. onAttach must come before any touch, since every entry point returns
 * early without a page layout.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.max
import kotlin.math.min

/**
 * Marks up a page by dragging over it: the text under the dragged rectangle gives the annotation's rects. The
 * annotation goes on the page as soon as [createAnnotation] gives one, follows the drag, and is removed when the drag
 * ends with an annotation that is not valid.
 */
internal abstract class MarkupAnnotationModeHandler(
    protected val handler: AnnotationCreationSpecialModeHandler,
    protected val toolVariant: AnnotationToolVariant,
) : PageModeHandler {

    abstract val annotationTool: AnnotationTool

    /** Whether the preview shows the dragged rectangle. */
    open val showSelectionRect: Boolean
        get() = false

    /** Whether a word touched by the drag is taken whole. */
    open val onlyIncludeFullWords: Boolean
        get() = true

    /**
     * Set by onAttach and cleared by onDetach; touches and drawing do nothing while it is null.
     */
    protected var pageLayout: PageLayout? = null
        private set

    protected val document: PdfDocument?
        get() = pageLayout?.document

    /**
     * Stays -1 until the first onAttach and is kept after detach; the text query in
     * updateSelection uses it.
     */
    protected var pageIndex: Int = -1
        private set

    /** The annotation of the current drag, on the page. */
    protected var annotation: BaseRectsAnnotation? = null

    /**
     * The down position in view pixels. With the current point it spans selectionRect, which min
     * and max normalise so that a drag up or left gives the same rect: down at (40,25) and a move
     * to (10,10) give (10,10,40,25).
     */
    private val startPoint = PointF()
    private val selectionRect = RectF()
    /**
     * PDF rects from the last text query; they are drawn as the preview and emptied when a drag
     * ends.
     */
    private var selectedTextRects: List<RectF> = emptyList()
    /**
     * True from the first event that moves off the down point until the drag ends, so a tap that
     * never moves creates nothing and never reaches finishEditing.
     */
    private var isMarkingUp = false
    /**
     * Reused for the PDF-to-view matrix, so touch and draw calls do not allocate one each time.
     */
    private val matrix = Matrix()
    private val selectionPaint = Paint().apply { style = Paint.Style.STROKE; strokeWidth = SELECTION_STROKE_WIDTH }
    private val textPaint = Paint().apply { style = Paint.Style.FILL }

    /** Whether the preview shows the text rects under the drag. */
    open fun highlightTextRects(): Boolean = true

    /** Called once per drag, when it starts to move, with the touched rect in the layer's pixels. */
    open fun onMarkingUpStarted(touchRect: RectF) {}

    /** The annotation for the text rects under the drag, or null when none is to be made (yet). */
    abstract fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation?

    /** Sets the annotation's rects, and its box around them, from the text under the drag. */
    open fun applyRectsToAnnotation(annotation: BaseRectsAnnotation, selectedTextRects: List<RectF>, selectedScreenRect: RectF) {
        annotation.rects = selectedTextRects
        // boxAround needs at least one rect, because minOf throws on an empty list; an empty
        // selection therefore keeps the old box.
        if (selectedTextRects.isNotEmpty()) annotation.boundingBox = boxAround(selectedTextRects)
    }

    /**
     * The default rule finishEditing applies: an annotation with no rects is removed from the
     * page.
     */
    open fun isValidAnnotation(annotation: BaseRectsAnnotation): Boolean = annotation.rects.isNotEmpty()

    /** Whether a new annotation that overlaps one of the same type and colour is joined into that one. */
    open fun mergeMarkupAnnotations(): Boolean = true

    /** Called with each annotation that a drag has left on the page. */
    open fun onNewAnnotationAdded(addedAnnotation: BaseRectsAnnotation, handler: AnnotationCreationSpecialModeHandler) {}

    /** Ends the current drag: an invalid annotation leaves the page, a valid one may join an overlapping one. */
    open fun finishEditing() {
        val annotation = annotation ?: return
        // The field is cleared first, so the next drag starts a new annotation even when this
        // method returns early.
        this.annotation = null
        val document = document ?: return
        val provider = document.annotationProvider
        if (!isValidAnnotation(annotation)) {
            provider.removeAnnotationFromPage(annotation)
            return
        }
        // Only the first matching annotation is merged into.
        val overlapping = if (mergeMarkupAnnotations()) findOverlapping(document, annotation) else null
        if (overlapping == null) {
            onNewAnnotationAdded(annotation, handler)
            return
        }
        // Existing rects [A, B] and new rects [B, C] give [A, B, C]; distinct compares RectF
        // coordinates. The new annotation then leaves the page, so onNewAnnotationAdded is not
        // called for a merged one.
        val rects = (overlapping.rects + annotation.rects).distinct()
        overlapping.rects = rects
        // Rects (10,700,50,690) and (20,680,80,670) give the box (10,700,80,670): left and right
        // are the x extremes, top is the largest y and bottom the smallest.
        overlapping.boundingBox = boxAround(rects)
        provider.removeAnnotationFromPage(annotation)
    }

    override fun onAttach(pageLayout: PageLayout) {
        this.pageLayout = pageLayout
        pageIndex = pageLayout.pageIndex
    }

    override fun onDetach() {
        // A drag still in progress is finished, so its annotation is validated or merged before
        // the page goes away.
        if (isMarkingUp) finishEditing()
        isMarkingUp = false
        pageLayout = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pageLayout = pageLayout ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new drag starts here; the reset makes the next move call onMarkingUpStarted
                // again.
                startPoint.set(event.x, event.y)
                isMarkingUp = false
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Once marking up has begun, even a return to the start point updates the
                // selection, which is then an empty rect.
                if (event.x != startPoint.x || event.y != startPoint.y || isMarkingUp) {
                    selectionRect.set(min(startPoint.x, event.x), min(startPoint.y, event.y), max(startPoint.x, event.x), max(startPoint.y, event.y))
                    if (!isMarkingUp) {
                        isMarkingUp = true
                        onMarkingUpStarted(RectF(selectionRect))
                    }
                    updateSelection(pageLayout)
                }
                // ACTION_UP is handled as a move first, so the last position is applied before the
                // drag is finished.
                if (event.actionMasked == MotionEvent.ACTION_UP) endDrag()
            }
            MotionEvent.ACTION_CANCEL -> endDrag()
        }
        // Every event is consumed while attached, so the rest of the gesture keeps arriving here;
        // the preview is redrawn after each one.
        pageLayout.invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val pageLayout = pageLayout ?: return
        if (!isMarkingUp) return
        if (showSelectionRect) {
            selectionPaint.color = handler.color
            canvas.drawRect(selectionRect, selectionPaint)
        }
        if (highlightTextRects()) {
            textPaint.color = handler.color
            // The alpha is set after the colour because Paint.setColor also replaces the alpha.
            textPaint.alpha = PREVIEW_ALPHA
            // Text rects are kept in PDF points and mapped to view pixels on each draw, so the
            // preview follows zoom and scroll.
            val pdfToView = pageLayout.getPdfToViewTransformation(matrix)
            val viewRect = RectF()
            selectedTextRects.forEach {
                pdfToView.mapRect(viewRect, it)
                canvas.drawRect(viewRect, textPaint)
            }
        }
    }

    private fun endDrag() {
        if (isMarkingUp) finishEditing()
        isMarkingUp = false
        // Clearing the rects keeps the next onDraw from showing the old selection.
        selectedTextRects = emptyList()
    }

    private fun updateSelection(pageLayout: PageLayout) {
        val pdfRect = RectF()
        // The view rect is converted with the inverse of the PDF-to-view matrix, so the text query
        // gets PDF points.
        TransformationUtils.convertViewRectToPdfRect(selectionRect, pdfRect, pageLayout.getPdfToViewTransformation(matrix))
        selectedTextRects = pageLayout.document.getPageTextRects(pageIndex, pdfRect, onlyIncludeFullWords, true)
        // While a drag lasts, only the existing annotation is reshaped.
        annotation?.let {
            applyRectsToAnnotation(it, selectedTextRects, selectionRect)
            return
        }
        // A null result means nothing is added yet, and the next move tries again.
        val created = createAnnotation(selectedTextRects) ?: return
        created.color = handler.color
        applyRectsToAnnotation(created, selectedTextRects, selectionRect)
        // The annotation is added at once, so the page shows it during the drag; finishEditing
        // later removes it if it is invalid.
        pageLayout.document.annotationProvider.addAnnotationToPage(created)
        annotation = created
    }

    /** An annotation on the page of the same type and colour as [added] with a rect that overlaps one of its rects. */
    private fun findOverlapping(document: PdfDocument, added: BaseRectsAnnotation): BaseRectsAnnotation? {
        // PDF rects have top above bottom, but RectF.intersects expects top below bottom, so
        // sorted copies are tested and the annotation's own rects are left untouched.
        val addedRects = added.rects.map { RectF(it).apply { sort() } }
        return document.annotationProvider.getAnnotations(added.pageIndex).filterIsInstance<BaseRectsAnnotation>().firstOrNull { other ->
            other !== added && other.type == added.type && other.color == added.color &&
                other.rects.any { rect -> addedRects.any { RectF.intersects(it, RectF(rect).apply { sort() }) } }
        }
    }

    /** The PDF rect (top above bottom) around [rects]. */
    private fun boxAround(rects: List<RectF>) = RectF(
        rects.minOf { min(it.left, it.right) },
        rects.maxOf { max(it.top, it.bottom) },
        rects.maxOf { max(it.left, it.right) },
        rects.minOf { min(it.top, it.bottom) },
    )

    private companion object {
        const val SELECTION_STROKE_WIDTH = 2f
        // An alpha on the 0–255 scale, applied over the handler's colour, so the preview is
        // translucent.
        const val PREVIEW_ALPHA = 0x60
    }
}

/*
 * Places each child either over the whole layout or at its PDF box mapped through the stored page
 * matrix, and runs every touch gesture. On down it records the start and asks the selection for an
 * edit mode. Moves beyond the touch slop then either edit the selection with PDF deltas or stretch
 * a rectangle. Up or cancel saves the edit, selects what lies in the rectangle, or reports a tap.
 * setPage should come before setSelectedViews, which places new views with the stored matrix.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.topmostAt
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * The layer over one page that holds the annotation selection: it places its children by their PDF boxes through the
 * page's matrix, and turns touches into selection edits, taps and rectangle selections.
 */
class PageOverlayLayout(
    context: Context,
    configuration: PdfConfiguration,
    private val themeConfiguration: AnnotationThemeConfiguration = AnnotationThemeConfiguration.fromContext(context),
) : ViewGroup(context) {

    /** Told what the touches on the page did. */
    interface Listener {
        /** A tap at [pdfPoint]; [annotation] is the top-most one there, if any. */
        fun onPageTapped(pdfPoint: PointF, annotation: Annotation?)

        /** A rectangle was dragged over [annotations] (those lying inside it). */
        fun onAnnotationsInRectangle(annotations: List<Annotation>)

        /** An edit of the selected annotations ended; they hold their new values. */
        fun onAnnotationsEdited(annotations: List<Annotation>)
    }

    val selectionLayout = AnnotationSelectionLayout(context, themeConfiguration)
    val annotationSelection = AnnotationSelection(selectionLayout, configuration, themeConfiguration)

    var listener: Listener? = null

    /**
     * Null until setPage; rectangle selection and taps find no annotations until then.
     */
    private var document: PdfDocument? = null
    var pageIndex = 0
        private set
    /**
     * Holds a copy of the caller's matrix, so later changes to the caller's object only show after
     * the next setPage.
     */
    private val pdfToView = Matrix()
    /**
     * In pixels, compared with the finger's distance from the down point.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var editMode: EditMode? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false

    init {
        addView(selectionLayout)
    }

    /** Shows [pageIndex] of [document] through [pdfToView], which maps PDF points to this layout's pixels. */
    fun setPage(document: PdfDocument, pageIndex: Int, pdfToView: Matrix) {
        this.document = document
        this.pageIndex = pageIndex
        this.pdfToView.set(pdfToView)
        val size = document.getPageSize(pageIndex)
        selectionLayout.setPage(size.width, size.height, pdfToView)
        // The zoom passed is how far the matrix stretches one PDF unit: a matrix scaling by 2
        // gives 2.
        forEachAnnotationView { it.onPageViewUpdated(pdfToView, pdfToView.mapRadius(1f)) }
        requestLayout()
    }

    /** Selects [views], which show annotations of this page, replacing the selection. */
    fun setSelectedViews(views: List<AnnotationView<*>>) {
        // New views get the stored matrix first, so their screen rects are set before the
        // selection lays them out.
        views.forEach { it.onPageViewUpdated(pdfToView, pdfToView.mapRadius(1f)) }
        annotationSelection.setSelectedViews(*views.toTypedArray())
        selectionLayout.requestLayout()
    }

    val selectedViews: List<AnnotationView<*>>
        get() = (0 until selectionLayout.childCount).mapNotNull { selectionLayout.getSelectedAnnotationView(it) }

    private fun forEachAnnotationView(action: (AnnotationView<*>) -> Unit) {
        (0 until childCount).mapNotNull { getChildAt(it) as? AnnotationView<*> }.forEach(action)
        selectedViews.forEach(action)
    }

    override fun generateDefaultLayoutParams(): LayoutParams = OverlayLayoutParams()

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is OverlayLayoutParams

    /**
     * Any params passed in are replaced by fresh OverlayLayoutParams, since measure and layout
     * cast every child's params to that type.
     */
    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = OverlayLayoutParams()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val params = child.layoutParams as OverlayLayoutParams
            if (params.width == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            } else {
                // The box is mapped on every measure, so a PDF edit shows after the next layout;
                // 100 by 50 PDF units under a matrix scaling by 2 measures 200 by 100 pixels.
                params.pageRect.updateScreenRect(pdfToView)
                val rect = params.pageRect.screenRect
                child.measure(
                    MeasureSpec.makeMeasureSpec(rect.width().roundToInt(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height().roundToInt(), MeasureSpec.EXACTLY),
                )
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val params = child.layoutParams as OverlayLayoutParams
            if (params.width == LayoutParams.MATCH_PARENT) {
                child.layout(0, 0, r - l, b - t)
            } else {
                val rect = params.pageRect.screenRect
                child.layout(rect.left.roundToInt(), rect.top.roundToInt(), rect.right.roundToInt(), rect.bottom.roundToInt())
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The gesture is the selection's: the page around it must not take it over to scroll or zoom.
                parent?.requestDisallowInterceptTouchEvent(true)
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moved = false
                // With no selected views nothing can be edited; when there is no edit mode, the
                // gesture can only become a rectangle or a tap.
                editMode = if (selectionLayout.childCount > 0) annotationSelection.getEditModeFromTouch(event) else null
                editMode?.let {
                    annotationSelection.setTouchedHandle(it.editModeHandle)
                    annotationSelection.hideTouchedHandle(true)
                    // Helper lines are shown here only for edit-handle edits, not for scale
                    // handles or drags.
                    if (it.editModeHandle.editHandle != AnnotationSelection.NO_EDIT_HANDLE) annotationSelection.showAngularHelperLines()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves are ignored until the finger leaves the touch-slop circle around the down
                // point; with a 16 px slop, a move by (10, 10) is 14.1 px away and ignored.
                if (!moved && hypot(event.x - downX, event.y - downY) < touchSlop) return true
                moved = true
                val mode = editMode
                if (mode != null) {
                    // The delta runs from the previous move, not from the down point; since moves
                    // inside the slop do not advance lastX and lastY, the first edit includes the
                    // distance covered within the slop.
                    val delta = toPdfDelta(event.x - lastX, event.y - lastY)
                    annotationSelection.editAnnotationWithMotionEventOrMoveDelta(mode, event, delta.x, delta.y)
                } else {
                    if (!annotationSelection.isInRectangleSelectionMode()) {
                        annotationSelection.startRectangleSelectionMode(toPdfPoint(downX, downY), themeConfiguration)
                    }
                    annotationSelection.stretchRectangleSelectionTo(toPdfPoint(event.x, event.y))
                    selectionLayout.invalidate()
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> finishGesture(event.actionMasked == MotionEvent.ACTION_UP, event)
        }
        return true
    }

    private fun finishGesture(isUp: Boolean, event: MotionEvent) {
        val mode = editMode
        // Cleared first, so the next gesture never sees this mode, even after the early return for
        // writing mode.
        editMode = null
        annotationSelection.hideTouchedHandle(false)
        when {
            // A moved edit is saved and reported on cancel as well as on up.
            mode != null && moved -> {
                annotationSelection.applyUnsavedChanges()
                annotationSelection.hideGuides()
                selectionLayout.currentEditHandleIndex = AnnotationSelection.NO_EDIT_HANDLE
                listener?.onAnnotationsEdited(selectedViews.mapNotNull { it.annotation })
            }
            annotationSelection.isInRectangleSelectionMode() -> {
                // Copied before the mode ends; requireNotNull throws if rectangle mode has no
                // dragged rectangle.
                val rect = RectF(requireNotNull(annotationSelection.getDraggedRectangleForMultiSelection()))
                annotationSelection.finishRectangleSelectionMode()
                selectionLayout.invalidate()
                // The rectangle is dragged in any direction; in PDF terms its top is its greater y.
                val area = RectF(minOf(rect.left, rect.right), maxOf(rect.top, rect.bottom), maxOf(rect.left, rect.right), minOf(rect.top, rect.bottom))
                // Only annotations wholly inside count, edges included: a drag from (100, 300) to
                // (50, 200) spans 50 to 100 across and 200 to 300 up.
                val inside = document?.annotationProvider?.getAnnotations(pageIndex).orEmpty().filter {
                    val box = it.boundingBox
                    box.left >= area.left && box.right <= area.right && box.top <= area.top && box.bottom >= area.bottom
                }
                if (isUp) listener?.onAnnotationsInRectangle(inside)
            }
            // Only an up that never moved, with no edit mode, a drag, or an edit handle, is a tap;
            // a still touch on a scale handle does nothing.
            isUp && !moved && (mode == null || mode.editModeHandle.scaleHandle == null) -> {
                // A tap on the selection enters writing mode where the view has one; any other tap goes to the page.
                if (mode != null && annotationSelection.tryEnterWritingMode()) return
                val point = toPdfPoint(event.x, event.y)
                val annotation = document?.annotationProvider?.getAnnotations(pageIndex).orEmpty().topmostAt(point)
                listener?.onPageTapped(point, annotation)
            }
        }
    }

    /**
     * The conversion changes the given point in place, so a fresh PointF is mapped and returned.
     */
    private fun toPdfPoint(x: Float, y: Float) = PointF(x, y).also { TransformationUtils.convertViewPointToPdfPoint(it, pdfToView) }

    /**
     * Mapping both ends and subtracting cancels the matrix's translation: under a plain scale of
     * 2, a move of 20 by 10 pixels gives 10 by 5 PDF units.
     */
    private fun toPdfDelta(dx: Float, dy: Float): PointF {
        val origin = toPdfPoint(0f, 0f)
        val moved = toPdfPoint(dx, dy)
        return PointF(moved.x - origin.x, moved.y - origin.y)
    }
}

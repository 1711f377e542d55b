/*
 * Hosts the selected annotation views over one page and draws the selection on top of them.
 * setPage stores the page size and the PDF-to-view matrix. onMeasure and onLayout size and place
 * each child at its PDF box mapped through that matrix. onLayout first lets the presenter refresh
 * the selection's box, copies it into selectionScreenRect and places the scale, rotation and edit
 * handles from it. dispatchDraw and the touch lookups read those positions, so they match the
 * screen only after a layout pass. RotationHandler, ResizeGuides and AngularGuidesHelper share
 * that state and the paints, and invalidate the layout so dispatchDraw shows their changes.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The selection over a page: it holds the selected annotation views, draws the selection's border, its scale,
 * rotation and edit handles and the guides, and tells which handle a touch hits. It fills its parent, so its
 * coordinates are those of [pdfToViewTransformation]. What an edit does is decided by its [AnnotationSelectionPresenter].
 */
class AnnotationSelectionLayout(context: Context, private var themeConfiguration: AnnotationThemeConfiguration) : ViewGroup(context) {

    /**
     * Entry order matters: hit tests take the first matching handle, so where handles overlap on a
     * small box, the handle earlier in this list wins.
     */
    enum class ScaleHandle { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT, BOTTOM_CENTER, BOTTOM_LEFT, CENTER_LEFT, ROTATION }

    /** The page under the layout: [pdfRect] is the page in PDF coordinates. */
    class PdfViewGroup {
        /**
         * setPage sets its top to the page height and its bottom to 0, because PDF y grows
         * upwards.
         */
        val pdfRect = RectF()
    }

    /** Where a scale handle is drawn and whether it may be used. */
    class ScaleHandleDrawable {
        /**
         * In layout coordinates; placeHandles sets it on each layout.
         */
        val center = PointF()
        /**
         * A disabled scale handle is neither drawn nor found by getTouchedScaleHandle; the
         * rotation handle is drawn and hit-tested without checking this flag.
         */
        var isEnabled = true
        /** False where the handles stay upright while the annotation turns (stamps). */
        var supportsRotation = true
    }

    /**
     * Until it is set, dispatchDraw draws only the children, no edit handles are placed and
     * applyChangesToAnnotations writes nothing back.
     */
    private var presenter: AnnotationSelectionPresenter? = null

    val pdfViewGroup = PdfViewGroup()

    /** Maps PDF coordinates of the page to this layout's coordinates. */
    val pdfToViewTransformation = Matrix()

    var annotationSelectionViewThemeConfiguration: AnnotationSelectionViewThemeConfiguration? = null
        set(value) {
            field = value
            // A non-null custom border or handle colour replaces the theme's; every assignment
            // rebuilds the paints and redraws.
            updatePaints()
            invalidate()
        }

    /**
     * associateWith builds a LinkedHashMap, so iteration follows the enum order that the hit tests
     * rely on.
     */
    val scaleHandleDrawables: Map<ScaleHandle, ScaleHandleDrawable> = ScaleHandle.entries.associateWith { ScaleHandleDrawable() }

    /** The centres of the edit handles (the points of a line or callout), in layout coordinates. */
    val editHandleCenters: MutableList<PointF?> = ArrayList()

    /** The edit handle being dragged, -1 for none. */
    var currentEditHandleIndex = AnnotationSelection.NO_EDIT_HANDLE

    /**
     * Inner helpers that read this layout's state and redraw it.
     */
    val rotationHandler = RotationHandler()
    val resizeGuides = ResizeGuides()
    val angularGuidesHelper = AngularGuidesHelper()

    /** Message 1 writes the children's bounds to their annotations, for views that refused them during a drag. */
    val selectionLayoutHandler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == 1) applyChangesToAnnotations()
        // Every message counts as handled, whatever its what.
        true
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rectanglePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The selection's box in layout coordinates. Only onLayout refreshes it; drawing, hit tests
     * and the guides read it.
     */
    private val selectionScreenRect = RectF()

    init {
        // ViewGroups are marked as not drawing by default; this clears the mark for the drawing
        // done in dispatchDraw.
        setWillNotDraw(false)
        // Set in the constructor, so getLayoutParams can cast to OverlayLayoutParams from the
        // start.
        layoutParams = OverlayLayoutParams().apply {
            width = LayoutParams.MATCH_PARENT
            height = LayoutParams.MATCH_PARENT
        }
        // The paints need their colours before the first draw.
        updatePaints()
    }

    override fun getLayoutParams(): OverlayLayoutParams? = super.getLayoutParams() as OverlayLayoutParams?

    override fun generateDefaultLayoutParams(): LayoutParams = OverlayLayoutParams()

    /**
     * Only OverlayLayoutParams are accepted; other params go through generateLayoutParams, which
     * drops their values for fresh defaults.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is OverlayLayoutParams

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = OverlayLayoutParams()

    fun setPresenter(presenter: AnnotationSelectionPresenter) {
        this.presenter = presenter
    }

    /** Places the layout over a page of [pageWidth] by [pageHeight] (PDF points) shown through [pdfToView]. */
    fun setPage(pageWidth: Float, pageHeight: Float, pdfToView: Matrix) {
        pdfViewGroup.pdfRect.set(0f, pageHeight, pageWidth, 0f)
        // Copies the values, so the caller may keep changing its own matrix.
        pdfToViewTransformation.set(pdfToView)
        // The children's screen boxes depend on the matrix and are recomputed only while measuring
        // and laying out.
        requestLayout()
    }

    fun applyTheme(themeConfiguration: AnnotationThemeConfiguration) {
        this.themeConfiguration = themeConfiguration
        updatePaints()
        invalidate()
    }

    private fun updatePaints() {
        val custom = annotationSelectionViewThemeConfiguration
        // Only the border and handle colours can be overridden. The guide colour and the
        // multi-selection fill always come from the theme, and guides use the border's stroke
        // width.
        borderPaint.color = custom?.borderColor ?: themeConfiguration.selectionBorderColor
        borderPaint.strokeWidth = themeConfiguration.selectionBorderWidth
        handlePaint.color = custom?.handleColor ?: themeConfiguration.handleColor
        guidePaint.color = themeConfiguration.guideColor
        guidePaint.strokeWidth = themeConfiguration.selectionBorderWidth
        rectanglePaint.color = themeConfiguration.multiSelectionFillColor
    }

    /**
     * Null for a child that is not an AnnotationView.
     */
    fun getSelectedAnnotationView(index: Int): AnnotationView<*>? = getChildAt(index) as? AnnotationView<*>

    fun setScaleHandleDrawablesSupportRotation(supportsRotation: Boolean) {
        scaleHandleDrawables.values.forEach { it.supportsRotation = supportsRotation }
    }

    /**
     * A missing drawable counts as disabled.
     */
    fun isHandleEnabled(drawable: ScaleHandleDrawable?): Boolean = drawable?.isEnabled == true

    /** Sets the selection's box to the union of the children's boxes, in PDF and on the screen. */
    fun updateLayoutParams() {
        val params = layoutParams ?: return
        // PDF boxes have top greater than bottom, so the union takes the larger top and the
        // smaller bottom: (10, 50, 40, 20) and (30, 80, 60, 40) give (10, 80, 60, 20).
        val union = RectF()
        var first = true
        for (index in 0 until childCount) {
            // Children that are not annotation views are skipped; with no annotation views at all,
            // the union stays empty.
            val box = getSelectedAnnotationView(index)?.pageRect?.pageRect ?: continue
            if (first) union.set(box) else union.set(minOf(union.left, box.left), maxOf(union.top, box.top), maxOf(union.right, box.right), minOf(union.bottom, box.bottom))
            first = false
        }
        params.pageRect.set(union)
        // The screen box follows from the PDF box through the current matrix.
        params.pageRect.updateScreenRect(pdfToViewTransformation)
    }

    /** Writes each child's bounds to its annotation and redraws it. */
    fun applyChangesToAnnotations() {
        for (index in 0 until childCount) {
            val view = getSelectedAnnotationView(index) ?: continue
            // With no presenter nothing is written, but each child is still redrawn.
            presenter?.applyBoundingBoxChanges(view, null)
            view.refresh()
        }
        // Written bounds may move the children, so they are laid out again.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the whole size offered, since the layout fills its parent.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        for (index in 0 until childCount) {
            val view = getSelectedAnnotationView(index) ?: continue
            // Each child is measured exactly to its PDF box on screen, rounded: a 40.6 x 20.4
            // pixel box gives 41 x 20.
            val screenRect = view.pageRect.apply { updateScreenRect(pdfToViewTransformation) }.screenRect
            view.asView().measure(
                MeasureSpec.makeMeasureSpec(screenRect.width().roundToInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenRect.height().roundToInt(), MeasureSpec.EXACTLY),
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The presenter refreshes the selection's box first, so the copy into selectionScreenRect
        // below is current.
        if (childCount > 0) presenter?.updateSelectionBoundingBox()
        for (index in 0 until childCount) {
            val view = getSelectedAnnotationView(index) ?: continue
            val screenRect = view.pageRect.apply { updateScreenRect(pdfToViewTransformation) }.screenRect
            view.asView().layout(screenRect.left.roundToInt(), screenRect.top.roundToInt(), screenRect.right.roundToInt(), screenRect.bottom.roundToInt())
        }
        layoutParams?.pageRect?.let {
            it.updateScreenRect(pdfToViewTransformation)
            selectionScreenRect.set(it.screenRect)
        }
        // Comes after selectionScreenRect is set, because the handles are placed on it.
        placeHandles()
    }

    private fun placeHandles() {
        // The rotation handle sits three handle radii above the centre of the top edge.
        val offset = themeConfiguration.handleRadius * 3
        for ((handle, drawable) in scaleHandleDrawables) {
            // The rotation handle gets null here and is placed right after.
            getPointOnRectFromScaleHandle(selectionScreenRect, handle)?.let { drawable.center.set(it) }
            if (handle == ScaleHandle.ROTATION) drawable.center.set(selectionScreenRect.centerX(), selectionScreenRect.top - offset)
        }
        // Rebuilt on every layout, so handles from an earlier selection never remain.
        editHandleCenters.clear()
        // Edit handles appear only for a single selection that the presenter allows them for.
        // Copies of the annotation's points are mapped, so the annotation keeps its PDF points.
        val annotation = if (childCount == 1) getSelectedAnnotationView(0)?.annotation else null
        if (annotation != null && presenter?.canUseEditHandles() == true) {
            PresentationUtils.getPoints(annotation).forEach { point ->
                editHandleCenters.add(PointF(point.x, point.y).also { TransformationUtils.convertPdfPointToViewPoint(it, pdfToViewTransformation) })
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first, so the border, handles and guides appear over them.
        super.dispatchDraw(canvas)
        val presenter = presenter ?: return
        // The multi-selection drag rectangle is drawn even when nothing is selected yet, which is
        // why it comes before the child count check.
        presenter.getDraggedRectangleForMultiSelection()?.let { pdfRect ->
            val rect = RectF()
            // mapRect turns the PDF rectangle into a sorted layout rectangle.
            pdfToViewTransformation.mapRect(rect, pdfRect)
            canvas.drawRect(rect, rectanglePaint)
        }
        if (childCount == 0) return
        if (presenter.getShowBoundingBox()) canvas.drawRect(selectionScreenRect, borderPaint)
        val radius = themeConfiguration.handleRadius
        // A scale handle is drawn only with the presenter's consent for that handle and its own
        // enabled flag; the rotation handle is handled separately below.
        if (presenter.canResizeSelection()) {
            scaleHandleDrawables.filterKeys { it != ScaleHandle.ROTATION && presenter.showScaleHandle(it) }
                .forEach { (_, drawable) -> if (drawable.isEnabled) canvas.drawCircle(drawable.center.x, drawable.center.y, radius, handlePaint) }
        }
        if (presenter.isRotationHandleVisible()) {
            val center = scaleHandleDrawables.getValue(ScaleHandle.ROTATION).center
            // A line joins the centre of the top edge to the rotation handle.
            canvas.drawLine(selectionScreenRect.centerX(), selectionScreenRect.top, center.x, center.y, borderPaint)
            canvas.drawCircle(center.x, center.y, radius, handlePaint)
        }
        // Null entries are skipped.
        editHandleCenters.forEachIndexed { index, center ->
            if (center != null && presenter.showEditHandle(index)) canvas.drawCircle(center.x, center.y, radius, handlePaint)
        }
        // The guides are drawn last, over everything else.
        resizeGuides.draw(canvas)
        angularGuidesHelper.draw(canvas)
    }

    /** The index of the edit handle under [event], -1 for none or when edit handles may not be used. */
    fun getTouchedEditHandleIndex(event: MotionEvent, enabled: Boolean): Int {
        if (!enabled) return AnnotationSelection.NO_EDIT_HANDLE
        // The first handle near the touch wins; indexOfFirst gives -1 when none is near.
        return editHandleCenters.indexOfFirst { it != null && isNear(event, it) }
    }

    /** The scale handle under [event]: the rotation handle where it is shown, the others only when [enabled]. */
    fun getTouchedScaleHandle(event: MotionEvent, enabled: Boolean): ScaleHandle? {
        if (childCount == 0) return null
        // The rotation handle is tested first, so it wins over any scale handle it overlaps, and
        // it is found even when enabled is false.
        if (presenter?.isRotationHandleVisible() == true && isNear(event, scaleHandleDrawables.getValue(ScaleHandle.ROTATION).center)) {
            return ScaleHandle.ROTATION
        }
        if (!enabled) return null
        // The first match in enum order wins.
        return scaleHandleDrawables.entries.firstOrNull { (handle, drawable) ->
            handle != ScaleHandle.ROTATION && drawable.isEnabled && isNear(event, drawable.center)
        }?.key
    }

    /** Whether [event] lies on the selection. */
    fun isInView(event: MotionEvent): Boolean = childCount > 0 && selectionScreenRect.contains(event.x, event.y)

    /**
     * A touch counts within 1.5 handle radii of the centre: with a radius of 10 px, within 15 px.
     */
    private fun isNear(event: MotionEvent, point: PointF) = hypot(event.x - point.x, event.y - point.y) <= themeConfiguration.handleRadius * 1.5f

    /** Turns the single selected annotation, where it can be turned, towards the finger. */
    inner class RotationHandler {
        private var selectedViews: List<AnnotationView<*>> = emptyList()
        /**
         * startRotation is captured once per gesture, and a gesture is recognised by its down
         * time; -1 means no gesture has been seen yet.
         */
        private var gestureDownTime = -1L
        private var startRotation = 0

        /** Stamps and free texts, one at a time, can be turned. */
        val isRotationSupported: Boolean
            get() = selectedViews.size == 1 && selectedViews[0].annotation?.type.let { it == AnnotationType.STAMP || it == AnnotationType.FREETEXT }

        fun setSelectedViews(vararg views: AnnotationView<*>) {
            selectedViews = views.toList()
            // The reset makes the next event start a new gesture with a fresh start rotation.
            gestureDownTime = -1L
        }

        fun onBoundingBoxChanged() {
            invalidate()
        }

        /**
         * Turns the annotation by the angle of the finger around the selection's centre, measured from the rotation
         * handle (straight above the centre) where the gesture began; the box becomes the turned content around the
         * same centre.
         */
        fun rotateAnnotationTo(event: MotionEvent?) {
            if (event == null || !isRotationSupported) return
            val view = selectedViews[0]
            val annotation = view.annotation ?: return
            // On the first event of a new gesture, the rotation to turn from is the annotation's
            // rotation at that moment.
            if (event.downTime != gestureDownTime) {
                gestureDownTime = event.downTime
                startRotation = annotation.internal.rotation
            }
            // Clockwise on the screen from straight up; PDF rotations turn counter-clockwise.
            val angle = Math.toDegrees(atan2((event.x - selectionScreenRect.centerX()).toDouble(), (selectionScreenRect.centerY() - event.y).toDouble()))
            // mod keeps negative results within 0..359: -90 becomes 270.
            val rotation = (startRotation - angle).roundToInt().mod(360)
            // When the angle rounds to the current whole degree, nothing changes.
            if (rotation == annotation.internal.rotation) return
            // The content size is read under the old rotation and applied under the new one, so
            // the content keeps its size while the box turns around it.
            val contentSize = annotation.internal.getContentSize(RectF()) ?: return
            annotation.internal.rotation = rotation
            annotation.setContentSize(contentSize, false)
            // The view's box takes the annotation's new box, which measuring and layout read.
            view.pageRect.set(annotation.boundingBox)
            view.refresh()
            // The selection box, the layout and the drawing then follow the turn.
            presenter?.updateSelectionBoundingBox()
            requestLayout()
            invalidate()
        }
    }

    /** Snaps a resized box to its original aspect ratio: always where it is kept, else when it comes close. */
    inner class ResizeGuides {
        /**
         * Whether the diagonal guide is drawn.
         */
        private var visible = false

        /**
         * Adjusts the per-edge offsets [newBounds] of [layoutRect] (PDF); true when it snapped, and the guide shows.
         */
        fun snapToGuides(
            newBounds: RectF,
            handle: ScaleHandle,
            layoutRect: RectF,
            originalBox: RectF,
            pageRect: RectF,
            keepAspectRatio: Boolean,
            minWidth: Float,
            minHeight: Float,
        ): Boolean {
            // RectF.height() is bottom minus top, which is negative for PDF boxes, hence abs.
            val originalHeight = abs(originalBox.height())
            // An empty box has no ratio, and a rotation is not a resize.
            if (originalBox.width() <= 0f || originalHeight <= 0f || handle == ScaleHandle.ROTATION) return false
            val ratio = originalBox.width() / originalHeight
            // The size after the per-edge offsets; the height is taken in PDF order, top minus
            // bottom.
            val width = layoutRect.width() + newBounds.right - newBounds.left
            val height = (layoutRect.top + newBounds.top) - (layoutRect.bottom + newBounds.bottom)
            if (height <= 0f) return false
            // A free resize snaps only within 3% of the ratio: with a ratio of 2, 102 x 50 (2.04)
            // snaps and 110 x 50 (2.2) does not.
            if (!keepAspectRatio && abs(width / height - ratio) > SNAP_TOLERANCE * ratio) {
                visible = false
                return false
            }
            // Side handles on the top or bottom drive the width from the height; the others the height from the width.
            val drivenByHeight = handle == ScaleHandle.TOP_CENTER || handle == ScaleHandle.BOTTOM_CENTER
            // With a ratio of 2, dragging TOP_CENTER to a height of 60 gives a width of 120, but
            // never less than minWidth.
            val newWidth = if (drivenByHeight) maxOf(height * ratio, minWidth) else maxOf(width, minWidth)
            // The height follows the width, but never less than minHeight.
            val newHeight = maxOf(newWidth / ratio, minHeight)
            val widthChange = newWidth - layoutRect.width()
            val heightChange = newHeight - (layoutRect.top - layoutRect.bottom)
            // Left handles move the left edge outwards (a negative offset), and all others move
            // the right edge. Top handles raise the top (PDF y grows upwards), and all others
            // lower the bottom.
            if (handle in LEFT_HANDLES) newBounds.left = -widthChange else newBounds.right = widthChange
            if (handle in TOP_HANDLES) newBounds.top = heightChange else newBounds.bottom = -heightChange
            // A top or bottom centre handle takes its width change on the right edge only, and a
            // side handle takes its height change on the bottom edge only.
            if (handle == ScaleHandle.TOP_CENTER || handle == ScaleHandle.BOTTOM_CENTER) newBounds.left = 0f
            if (handle == ScaleHandle.CENTER_LEFT || handle == ScaleHandle.CENTER_RIGHT) newBounds.top = 0f
            // A snap that would leave the page is not taken.
            val snapped = RectF(layoutRect.left + newBounds.left, layoutRect.top + newBounds.top, layoutRect.right + newBounds.right, layoutRect.bottom + newBounds.bottom)
            // A snapped box that leaves pageRect on any side is rejected, and the guide is hidden.
            if (snapped.left < pageRect.left || snapped.right > pageRect.right || snapped.top > pageRect.top || snapped.bottom < pageRect.bottom) {
                visible = false
                return false
            }
            visible = true
            // Redraws so the guide appears.
            invalidate()
            return true
        }

        fun hideGuides() {
            visible = false
            invalidate()
        }

        /** The guide is the selection's diagonal in the kept aspect ratio. */
        internal fun draw(canvas: Canvas) {
            // In screen coordinates, the line runs from the bottom left to the top right of the
            // selection.
            if (visible) canvas.drawLine(selectionScreenRect.left, selectionScreenRect.bottom, selectionScreenRect.right, selectionScreenRect.top, guidePaint)
        }
    }

    /** Snaps a dragged point to a multiple of 45 degrees around the neighbouring point, drawing the line it snapped to. */
    inner class AngularGuidesHelper {
        /**
         * Set from outside; while it is off, nothing snaps.
         */
        private var guidedPathVisible = false
        /**
         * The anchor and the snapped point, in layout coordinates; null hides the line.
         */
        private var guide: Pair<PointF, PointF>? = null

        fun setGuidedPathVisible(visible: Boolean) {
            guidedPathVisible = visible
        }

        fun hideGuides() {
            guide = null
            invalidate()
        }

        /**
         * [point] in the parent's coordinates (this layout at [offsetX], [offsetY]) snapped onto the guide near it;
         * a copy of it where no guide is near or guides are off.
         */
        fun getSnappingPointForHelperLinesWithOffset(point: PointF, offsetX: Int, offsetY: Int): PointF {
            val index = currentEditHandleIndex
            // The anchor is the previous edit handle, or the second handle when the first one is
            // dragged.
            val anchor = editHandleCenters.getOrNull(if (index > 0) index - 1 else index + 1)
            if (!guidedPathVisible || anchor == null) return PointF(point.x, point.y)
            // Converted into layout coordinates, relative to the anchor.
            val x = point.x - offsetX - anchor.x
            val y = point.y - offsetY - anchor.y
            val length = hypot(x, y)
            // The angle is rounded to the nearest multiple of 45 degrees, and the length is kept.
            val snappedAngle = Math.toRadians((Math.toDegrees(atan2(y, x).toDouble()) / 45).roundToInt() * 45.0)
            val snapX = anchor.x + (length * cos(snappedAngle)).toFloat()
            val snapY = anchor.y + (length * sin(snappedAngle)).toFloat()
            // An offset of (100, 5) lies at about 2.9 degrees and snaps to 0 degrees at (100.1,
            // 0), 5 px away, so it snaps when the handle radius is at least 5.
            if (hypot(snapX - anchor.x - x, snapY - anchor.y - y) > themeConfiguration.handleRadius) {
                hideGuides()
                return PointF(point.x, point.y)
            }
            guide = PointF(anchor.x, anchor.y) to PointF(snapX, snapY)
            invalidate()
            // Converted back into the parent's coordinates.
            return PointF(snapX + offsetX, snapY + offsetY)
        }

        internal fun draw(canvas: Canvas) {
            guide?.let { (from, to) -> canvas.drawLine(from.x, from.y, to.x, to.y, guidePaint) }
        }
    }

    companion object {
        /**
         * The tolerance is relative to the aspect ratio: 3%.
         */
        private const val SNAP_TOLERANCE = 0.03f
        /**
         * In snapToGuides, left and top handles move the left and top edges, and all other handles
         * move the right and bottom ones.
         */
        private val LEFT_HANDLES = setOf(ScaleHandle.TOP_LEFT, ScaleHandle.CENTER_LEFT, ScaleHandle.BOTTOM_LEFT)
        private val TOP_HANDLES = setOf(ScaleHandle.TOP_LEFT, ScaleHandle.TOP_CENTER, ScaleHandle.TOP_RIGHT)

        /** The point of [rect] (PDF: top above bottom) where [scaleHandle] sits; null for the rotation handle or none. */
        @JvmStatic
        fun getPointOnRectFromScaleHandle(rect: RectF, scaleHandle: ScaleHandle?): PointF? = when (scaleHandle) {
            ScaleHandle.TOP_LEFT -> PointF(rect.left, rect.top)
            ScaleHandle.TOP_CENTER -> PointF(rect.centerX(), rect.top)
            ScaleHandle.TOP_RIGHT -> PointF(rect.right, rect.top)
            ScaleHandle.CENTER_RIGHT -> PointF(rect.right, rect.centerY())
            ScaleHandle.BOTTOM_RIGHT -> PointF(rect.right, rect.bottom)
            ScaleHandle.BOTTOM_CENTER -> PointF(rect.centerX(), rect.bottom)
            ScaleHandle.BOTTOM_LEFT -> PointF(rect.left, rect.bottom)
            ScaleHandle.CENTER_LEFT -> PointF(rect.left, rect.centerY())
            // The rotation handle lies off the rectangle, so placeHandles positions it itself.
            ScaleHandle.ROTATION, null -> null
        }
    }
}

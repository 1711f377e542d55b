package com.pspdfkit.internal.views.annotations

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.view.children
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isBaseLineAnnotation
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.model.PdfRect
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.flipVertical
import com.pspdfkit.internal.utilities.toPdfRect
import com.pspdfkit.internal.views.annotations.selection.RotationHelper
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.utils.FreeTextAnnotationUtils
import com.pspdfkit.utils.Size
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.sin

class AnnotationSelection(

    private var selectionLayout: AnnotationSelectionLayout,

    private val pdfConfiguration: PdfConfiguration,

    themeConfiguration: AnnotationThemeConfiguration

) : AnnotationSelectionController, AnnotationSelectionPresenter {

    /** The handle that is currently touched. */
    private var touchedHandle: EditModeHandle

    /** Whether the touched handle for resizing of the annotation should be hidden. */
    private var hideTouchedHandle: Boolean

    /** Whether this view should accept touch events and should enable the edit handles. */
    private var isEditingEnabled: Boolean

    /** Whether annotation rotation is enabled or not. */
    private var isRotationEnabled: Boolean

    /** Whether to show the bounding box rectangle around the edit points. */
    private var showBoundingBox: Boolean

    /** Whether the bounding box of this view is resizable. */
    private var isResizeEnabled: Boolean

    /** Whether the selected annotation can be moved around. */
    private var isDraggingEnabled: Boolean

    /** Whether the current selection is callout of annotation */
    private var isAnnotationCallout = false

    /**
     * The widest bounds the layout has had for this selection; the edge clamps in
     * offsetSelectionByPdfDelta read them.
     */
    private val maxSelectionBoundingBox = PdfRect()
    /**
     * Refreshed on every offset step before scaleContentSize reads it.
     */
    private val pageRect = RectF()
    private val contentSizeReuse = RectF()
    private var minimumSelectionSize = Size(0f, 0f)
    private var rectangleChangedListener: AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener? = null
    private var isSelectionLocked = false
    private var isSelectionLockedContents = false
    private var isSelectionDraggable = false
    private var isSelectionResizable = false
    private var isWritingModeActive = false
    /**
     * Null means no override, so each annotation's own setting decides whether the aspect ratio is
     * kept.
     */
    private var isKeepAspectRatioEnabled: Boolean? = null
    private var pageRotation = 0
    private var maintainAspectRatio = false
    private var isResizeGuidesEnabled = false
    private var supportsResizeGuides = false

    var measurementSnappingHandler: MeasurementSnappingHandler? = null
    private var draggedRectangleForMultiSelection: RectF? = null

    init {
        touchedHandle = EditModeHandle(null)
        hideTouchedHandle = false
        isEditingEnabled = true
        isRotationEnabled = true
        showBoundingBox = true
        isResizeEnabled = true
        isDraggingEnabled = true
        selectionLayout.setPresenter(this)
        // The configuration overrides the rotation default. applyTheme runs last and sets the
        // bounding box, resize, guide and lock state once more.
        isRotationEnabled = pdfConfiguration.isAnnotationRotationEnabled
        applyTheme(pdfConfiguration, themeConfiguration)
    }

    /**
     * Grows a box in PDF coordinates (top above bottom) to at least minSize, keeping the edges
     * opposite the handle fixed. For TOP_LEFT on a box with left 10, right 30 and minimum width
     * 50, left becomes 30 - 50 = -20 and right stays 30. Sizes are compared as absolute values.
     */
    internal fun ensureAtLeastMinimumSize(boundingBox: RectF, minSize: Size, handle: ScaleHandle?) {
        // Rotating does not change the size, so it never needs correcting.
        if (handle === ScaleHandle.ROTATION) {
            return
        }
        val minSizeAbsWidth = abs(minSize.width)
        val minSizeAbsHeight = abs(minSize.height)
        val boundingBoxAbsWidth = abs(boundingBox.width())
        val boundingBoxAbsHeight = abs(boundingBox.height())
        val fixedWidth = MathUtils.max(minSizeAbsWidth, boundingBoxAbsWidth)
        val fixedHeight = MathUtils.max(minSizeAbsHeight, boundingBoxAbsHeight)
        // Exit early if no fixing is needed.
        if (fixedHeight == boundingBoxAbsHeight && fixedWidth == boundingBoxAbsWidth) {
            return
        }
        // Only the edges the handle moves are corrected. A null handle falls to the else branch
        // and leaves the box unchanged.
        when (handle) {
            ScaleHandle.TOP_LEFT -> {
                boundingBox.left = boundingBox.right - fixedWidth
                boundingBox.top = boundingBox.bottom + fixedHeight
            }
            ScaleHandle.TOP_CENTER -> {
                boundingBox.top = boundingBox.bottom + fixedHeight
            }
            ScaleHandle.TOP_RIGHT -> {
                boundingBox.right = boundingBox.left + fixedWidth
                boundingBox.top = boundingBox.bottom + fixedHeight
            }
            ScaleHandle.CENTER_RIGHT -> {
                boundingBox.right = boundingBox.left + fixedWidth
            }
            ScaleHandle.BOTTOM_RIGHT -> {
                boundingBox.right = boundingBox.left + fixedWidth
                boundingBox.bottom = boundingBox.top - fixedHeight
            }
            ScaleHandle.BOTTOM_CENTER -> {
                boundingBox.bottom = boundingBox.top - fixedHeight
            }
            ScaleHandle.BOTTOM_LEFT -> {
                boundingBox.left = boundingBox.right - fixedWidth
                boundingBox.bottom = boundingBox.top - fixedHeight
            }
            ScaleHandle.CENTER_LEFT -> {
                boundingBox.left = boundingBox.right - fixedWidth
            }
            else -> {
            }
        }
    }

    /**
     * Gets the the difference (in pdf coordinates) between the touch and the point of the bounding box
     * that belongs to the touched scale handle.
     */
    private fun getPdfScaleOffsetFromTouch(event: MotionEvent?, editMode: EditMode): PointF? {
        // Only a single selection with a touched scale handle qualifies. In every other case the
        // caller falls back to the accumulated motion deltas.
        if (event == null ||
            editMode.editModeHandle.scaleHandle == null ||
            selectionLayout.childCount != 1
        ) {
            return null
        }

        // We don't support snapping with resize guides.
        if (supportsResizeGuides) {
            return null
        }

        // Convert the touch to pdf coordinates.
        val touchPoint = PointF(event.x, event.y)
        TransformationUtils.convertViewPointToPdfPoint(touchPoint, selectionLayout.pdfToViewTransformation)

        val annotationView = selectionLayout.getSelectedAnnotationView(0) ?: return null
        val annotation = annotationView.annotation ?: return null

        // Apply measurement snapping.
        if (annotation.isMeasurement) {
            // If we snapped, replace the touch point.
            measurementSnappingHandler?.snapPdfPoint(touchPoint)?.let {
                touchPoint.set(it)
            }
        }

        // Null when the handle has no point on the rect; the caller then uses the raw deltas.
        val originalRect = AnnotationSelectionLayout.getPointOnRectFromScaleHandle(
            annotation.getBoundingBox(),
            editMode.editModeHandle.scaleHandle
        ) ?: return null

        // The offset is measured against the annotation's current bounding box, so the handle
        // point follows the finger, or the snapped point, directly. A touch at x = 120 with the
        // handle edge at 100 yields dx = 20.
        return PointF(touchPoint.x - originalRect.x, touchPoint.y - originalRect.y)
    }

    /**
     * Returns the point opposite the touched handle, which stays fixed while scaling. The origin
     * returned for ROTATION is never used, because offsetSelectionByPdfDelta returns before
     * scaling for that handle.
     */
    private fun getScalingPivotPoint(scaleHandle: ScaleHandle, boundingBox: RectF): PointF {
        return when (scaleHandle) {
            ScaleHandle.TOP_LEFT -> PointF(boundingBox.right, boundingBox.bottom)
            ScaleHandle.TOP_CENTER -> PointF(boundingBox.centerX(), boundingBox.bottom)
            ScaleHandle.TOP_RIGHT -> PointF(boundingBox.left, boundingBox.bottom)
            ScaleHandle.CENTER_RIGHT -> PointF(boundingBox.left, boundingBox.centerY())
            ScaleHandle.BOTTOM_RIGHT -> PointF(boundingBox.left, boundingBox.top)
            ScaleHandle.BOTTOM_CENTER -> PointF(boundingBox.centerX(), boundingBox.top)
            ScaleHandle.BOTTOM_LEFT -> PointF(boundingBox.right, boundingBox.top)
            ScaleHandle.CENTER_LEFT -> PointF(boundingBox.right, boundingBox.centerY())
            ScaleHandle.ROTATION -> PointF(0f, 0f)
        }
    }

    /**
     * Children that are not AnnotationViews, or are not bound to an annotation, are skipped.
     */
    private fun getSelectedAnnotations() = selectionLayout.children
        .mapNotNull { it as? AnnotationView<*> }
        .mapNotNull { it.annotation }
        .toList()

    private fun isDraggable(annotation: Annotation) = PresentationUtils.isAnnotationDraggable(annotation)

    /**
     * Annotations with the NOZOOM flag are never resizable, whatever isResizable reports.
     */
    private fun isResizable(annotation: Annotation) = annotation.isResizable && !annotation.hasFlag(AnnotationFlags.NOZOOM)

    /**
     * Maps the touched handle to its counterpart for the current page rotation. Corner handles
     * shift by RotationHelper's offset and wrap around the corner list. Side handles shift two
     * places for 180 and 270 degrees and are kept for any other rotation. Handles in neither list
     * are returned unchanged.
     */
    private fun mapScaleHandleToPageRotation(scaleHandle: ScaleHandle, pageRotation: Int): ScaleHandle {
        var mappedScaleHandle = scaleHandle
        if (RotationHelper.cornerScaleHandles.contains(scaleHandle)) {
            // Find the touched handle for the current page rotation.
            val pageRotationCornerOffset = RotationHelper.getPageRotationCornerOffset(pageRotation)
            val handleIndex = RotationHelper.cornerScaleHandles.indexOf(scaleHandle)
            if (handleIndex >= 0) {
                val index = ((handleIndex + pageRotationCornerOffset) % RotationHelper.cornerScaleHandles.size)
                mappedScaleHandle = RotationHelper.cornerScaleHandles[index]
            }
        } else if (RotationHelper.sideScaleHandles.contains(scaleHandle)) {
            // Side handles are switched for page rotations of 180 and 270 degrees.
            if (pageRotation == 180 || pageRotation == 270) {
                val handleIndex = RotationHelper.sideScaleHandles.indexOf(scaleHandle)
                val index = ((handleIndex + 2) % RotationHelper.sideScaleHandles.size)
                mappedScaleHandle = RotationHelper.sideScaleHandles[index]
            }
        }

        return mappedScaleHandle
    }

    /**
     * Transforms the children of the [AnnotationSelectionLayout] accordingly, to the current [AnnotationSelection] translation values.
     * Each child will be scaled around the size of the layout's bounding box and repositioned by the current translation value.
     *
     * @param dx The delta amounts in x direction (in PDF space) by which this view's x coordinates should be changed.
     * @param dy The delta amounts in y direction (in PDF space) by which this view's y coordinates should be changed.
     */
    private fun offsetSelectionByPdfDelta(dx: Float, dy: Float, editMode: EditMode, event: MotionEvent?) {
        // Nothing is applied while the layout has no parent.
        if (selectionLayout.parent == null) {
            return
        }

        if (!isEditingEnabled || isSelectionLocked) {
            return
        }

        // A null scale handle means no handle is touched, so the delta moves the selection instead
        // of scaling it.
        val handle = editMode.editModeHandle.scaleHandle

        // Rotation goes through rotationHandler in editAnnotationWithMotionEventOrMoveDelta and
        // never resizes here.
        if (handle === ScaleHandle.ROTATION) {
            return
        }

        val newBounds = RectF()

        // Include the delta already consumed by snapping to resize guides.
        val adjustedDx = dx + editMode.snappedDeltaX
        val adjustedDy = dy + editMode.snappedDeltaY

        // Get the selection bounding box before the offset happened.
        val originalBoundingBox = editMode.selectionBoundingBox

        // Get the layout bounds.
        val layoutPageRect = requireNotNull(selectionLayout.layoutParams?.pageRect?.pageRect)
        // Calculate allow max bounding box.
        pageRect.set(selectionLayout.pdfViewGroup.pdfRect)

        // Calculate bounds for limiting the layout rect.
        val minLeft = MathUtils.min(maxSelectionBoundingBox.left, pageRect.left)
        // The limits are the union of the page and the widest bounds remembered for this
        // selection. An annotation that already sticks out of the page can therefore keep that
        // position while it is edited.
        val maxRight = MathUtils.max(maxSelectionBoundingBox.right, pageRect.right)
        val minBottom = MathUtils.min(maxSelectionBoundingBox.bottom, pageRect.bottom)
        val maxTop = MathUtils.max(maxSelectionBoundingBox.top, pageRect.top)

        // Capping the minimum at the current layout size keeps each clamp range non-empty. With
        // width 100 and a minimum of 150, minWidth becomes 100 and the upper bound for the left
        // offset is 0.
        val minWidth = MathUtils.min(minimumSelectionSize.width, layoutPageRect.right - layoutPageRect.left)
        val minHeight = MathUtils.min(minimumSelectionSize.height, layoutPageRect.top - layoutPageRect.bottom)

        // Starting to calculate the new bounding box.
        // Based on that temporary bounds we will pick the correct change later in the process (depending on the scaling handle and event);

        // Make bounds relative to the annotation, so we can apply the dx/dy.
        val calculateNewLeft = MathUtils.clamp(adjustedDx, minLeft - layoutPageRect.left, layoutPageRect.right - minWidth - layoutPageRect.left)
        // newBounds holds per-edge offsets, not coordinates, and each clamp limits one edge. Take
        // a layout rect with left 100 and right 200, minWidth 20 and minLeft 0. The left offset
        // stays within [-100, 80], so the left edge never passes minLeft or comes closer than
        // minWidth to the right edge. The right offset likewise keeps right between left +
        // minWidth and maxRight.
        val calculateNewRight = MathUtils.clamp(adjustedDx, layoutPageRect.left + minWidth - layoutPageRect.right, maxRight - layoutPageRect.right)
        // The same rule applies on y, where PDF top is greater than bottom. Bottom stays between
        // minBottom and top - minHeight, and top stays between bottom + minHeight and maxTop.
        val calculateNewBottom = MathUtils.clamp(adjustedDy, minBottom - layoutPageRect.bottom, layoutPageRect.top - minHeight - layoutPageRect.bottom)
        val calculateNewTop = MathUtils.clamp(adjustedDy, layoutPageRect.bottom + minHeight - layoutPageRect.top, maxTop - layoutPageRect.top)

        // Edge locks mean a resize. Locked edges get a zero offset and stay put, while the others
        // take their clamped delta.
        if (editMode.lockLeft || editMode.lockRight || editMode.lockTop || editMode.lockBottom) {
            newBounds.left = if (editMode.lockLeft) 0f else calculateNewLeft
            newBounds.right = if (editMode.lockRight) 0f else calculateNewRight
            newBounds.bottom = if (editMode.lockBottom) 0f else calculateNewBottom
            newBounds.top = if (editMode.lockTop) 0f else calculateNewTop
        } else if (pdfConfiguration.isAnnotationLimitedToPageBounds) {
            // This is a move under page bounds, so all four edges take the same offset. A move
            // right or up uses the right/top clamp, and a move left or down uses the left/bottom
            // clamp, so the leading edge is the one kept inside the limits.
            newBounds.right = if (adjustedDx >= 0) calculateNewRight else calculateNewLeft
            newBounds.top = if (adjustedDy >= 0) calculateNewTop else calculateNewBottom
            newBounds.left = newBounds.right
            newBounds.bottom = newBounds.top
        } else {
            // In an unlimited move, every edge shifts by the raw delta.
            newBounds.right = adjustedDx
            newBounds.top = adjustedDy
            newBounds.left = newBounds.right
            newBounds.bottom = newBounds.top
        }

        if (handle != null) {
            // Content size scaling is only used for a single free text annotation whose aspect
            // ratio is not kept. Every other case resizes the box directly, optionally snapping to
            // resize guides.
            if (maintainAspectRatio || !shouldScaleContentSize()) {
                if (isResizeGuidesEnabled && supportsResizeGuides) {
                    // Check if we snapped at all.
                    val snappedToResizeGuides = selectionLayout.resizeGuides.snapToGuides(
                        newBounds,
                        handle,
                        layoutPageRect,
                        originalBoundingBox,
                        pageRect,
                        maintainAspectRatio,
                        minWidth,
                        minHeight
                    )
                    // Hide the guides if we didn't perform any snapping.
                    if (!snappedToResizeGuides) {
                        hideGuides()
                    }
                    // Update the snapping delta.
                    editMode.snappedDeltaX += dx - newBounds.left - newBounds.right
                    // The difference between the raw delta and the snapped offsets builds up in
                    // editMode. It is added back through adjustedDx/adjustedDy on the next call.
                    editMode.snappedDeltaY += dy - newBounds.top - newBounds.bottom
                }
            } else {
                val selectedAnnotation = selectionLayout.getSelectedAnnotationView(0)?.annotation
                if (selectedAnnotation != null) {
                    scaleContentSize(handle, selectedAnnotation, adjustedDx, adjustedDy, minWidth, minHeight, layoutPageRect, newBounds)
                }
            }
        }

        // Update the layout bounds so they reflect the new bounds.
        DrawingUtils.offsetRectBy(layoutPageRect, newBounds)

        // Set a transformation to apply, depending on how many annotations are selected.
        val transformation: (Annotation, RectF) -> Unit = if (selectionLayout.childCount > 1) {
            val matrix = Matrix()

            // Multiple annotations selected.
            if (handle != null) {
                // Calculate scaling for multiple annotations.
                val scaleFactorX = layoutPageRect.width() / originalBoundingBox.width()
                // The factors relate the new layout size to the bounds captured when the edit
                // started. A box 100 wide dragged to 150 scales every annotation by 1.5 about the
                // pivot, which is the point opposite the handle.
                val scaleFactorY = layoutPageRect.height() / originalBoundingBox.height()
                val pivotPoint = getScalingPivotPoint(handle, originalBoundingBox)
                // Scale around pivot point with given scale factors.
                matrix.setScale(scaleFactorX, scaleFactorY, pivotPoint.x, pivotPoint.y)

                val scaleTransformation: (Annotation, RectF) -> Unit = { annotation, rect ->
                    // Always scale the initial bounding boxes of the annotations.
                    // If we would scale the current bounding box, the annotation would get scaled again,
                    // as they are already moved by the multi selection transformation.
                    editMode.getOriginalBoundingBox(annotation)?.let {
                        // The mapped rect is flipped vertically into PDF orientation. It is then
                        // grown if needed, so no annotation drops below its own minimum size.
                        matrix.mapRect(rect, it)
                        rect.flipVertical()
                        editMode.getMinSize(annotation)?.let { minSize ->
                            ensureAtLeastMinimumSize(rect, minSize, handle)
                        }
                    }
                }
                scaleTransformation
            } else {
                // Calculate dx/dy for multiple annotations.
                // In case of one edge is 0, the user most probably leaves that edge in place intentionally. We use the other edge (non-zero).
                matrix.setTranslate(
                    newBounds.left.takeIf { it != 0f } ?: newBounds.right,
                    newBounds.top.takeIf { it != 0f } ?: newBounds.bottom
                )
                // Translated rects are flipped back into PDF orientation after mapping, like the
                // scaled ones.
                val translation: (Annotation, RectF) -> Unit = { _, rect ->
                    matrix.mapRect(rect)
                    rect.flipVertical()
                }
                translation
            }
        } else {
            { _, rect -> DrawingUtils.offsetRectBy(rect, newBounds) }
        }

        // Set when any view rejects the new bounds. Those views are laid out later through the
        // delayed message instead of right away.
        var layoutUpdateRequired = false

        selectionLayout.children.forEach {
            (it as? AnnotationView<*>)?.let {
                val annotation = it.annotation ?: return@let
                transformation(annotation, it.pageRect.pageRect)
                // Views that don't accept the new bounds get a delayed layout of all annotations.
                if (!it.onSelectionChanged(newBounds)) {
                    layoutUpdateRequired = true
                } else {
                    // A content scaler is only passed on if it reports scaling as available for
                    // this edit and event. Otherwise the bounding box changes without scaling the
                    // content.
                    var scalerToUse: AnnotationContentScaler? = null
                    it.contentScaler?.let { scaler ->
                        if (scaler.isContentScalingAvailable(annotation, editMode, pdfConfiguration, event)) {
                            scalerToUse = scaler
                        }
                    }
                    applyBoundingBoxChanges(it, scalerToUse)
                }
            }
        }

        // Refresh the layout.
        selectionLayout.requestLayout()

        // Forcing of layout will happen 100ms after the last changes to the annotations edited.
        if (layoutUpdateRequired) {
            selectionLayout.selectionLayoutHandler.removeMessages(1)
            // Removing the pending message before posting a new one means that, during a
            // continuous drag, only the last change triggers the forced layout, 100 ms after it.
            // applyUnsavedChanges checks the same message code 1 to flush it early.
            selectionLayout.selectionLayoutHandler.sendEmptyMessageDelayed(1, 100)
        }

        // The rotation handler is told last, after all children hold their new bounds.
        selectionLayout.rotationHandler.onBoundingBoxChanged()
    }

    private fun scaleContentSize(handle: ScaleHandle, selectedAnnotation: Annotation, dx: Float, dy: Float, minWidth: Float, minHeight: Float, layoutPageRect: RectF, newBounds: RectF) {
        // Indices of corners in counter clock wise order.
        // The touched handle is mapped to the current page rotation first.
        val mappedHandle = mapScaleHandleToPageRotation(handle, pageRotation)

        val cornerBIndex = when (mappedHandle) {
            ScaleHandle.TOP_LEFT,
            ScaleHandle.TOP_CENTER -> 0
            ScaleHandle.TOP_RIGHT,
            ScaleHandle.CENTER_RIGHT -> 1
            ScaleHandle.BOTTOM_RIGHT,
            ScaleHandle.BOTTOM_CENTER -> 2
            ScaleHandle.BOTTOM_LEFT,
            ScaleHandle.CENTER_LEFT -> 3
            else -> throw IllegalStateException("Touched unhandled handle: $handle")
        }

        // The content size is increased in a positive direction (counter clock wise).
        // Center handles only scale along one axis.
        var xFactor = when (mappedHandle) {
            // Left-side handles use -1, so a leftward drag (negative dx) widens the content.
            // TOP_CENTER and BOTTOM_CENTER use 0, so the width is left alone.
            ScaleHandle.BOTTOM_LEFT,
            ScaleHandle.TOP_LEFT,
            ScaleHandle.CENTER_LEFT -> -1f
            ScaleHandle.TOP_CENTER,
            ScaleHandle.BOTTOM_CENTER -> 0f
            else -> 1f
        }
        // Top-side handles use -1, so an upward drag (positive dy) makes the height grow after the
        // subtraction below. CENTER_LEFT and CENTER_RIGHT use 0.
        var yFactor = when (mappedHandle) {
            ScaleHandle.TOP_RIGHT,
            ScaleHandle.TOP_LEFT,
            ScaleHandle.TOP_CENTER -> -1f
            ScaleHandle.CENTER_RIGHT,
            ScaleHandle.CENTER_LEFT -> 0f
            else -> 1f
        }

        val contentRotation = selectedAnnotation.internal.pageRotation
        // Swap the factors for center handles when the content size is flipped.
        if ((handle == ScaleHandle.TOP_CENTER || handle == ScaleHandle.CENTER_RIGHT || handle == ScaleHandle.BOTTOM_CENTER || handle == ScaleHandle.CENTER_LEFT) &&
            selectedAnnotation.internal.needsFlippedContentSize()) {
            // Swaps the sign factors for side handles when the content size is flipped, so
            // TOP_CENTER's (0, -1) becomes (-1, 0).
            val flippedFactor = -xFactor
            xFactor = yFactor
            yFactor = flippedFactor
        }

        // Calculate the normal corner index, which is always opposite to our corner index.
        // This will be our position, where we stay fixed.
        val cornerCIndex = (cornerBIndex + 2) % 4
        val rotation = Math.toRadians(selectedAnnotation.internal.rotation.toDouble() + contentRotation)

        // Rotates the PDF-space drag delta by the annotation rotation plus the content's page
        // rotation, so width and height change along the content's own axes. The sign factors then
        // pick the direction for the touched side. At rotation 0 with BOTTOM_RIGHT (both factors
        // 1), dx = 10 and dy = -5 give deltas of 10 and -5.
        val contentSizeDeltaX = xFactor * (dx * cos(rotation) - dy * sin(rotation))
        val contentSizeDeltaY = yFactor * (dx * sin(rotation) + dy * cos(rotation))

        val contentSize = selectedAnnotation.internal.getContentSize(contentSizeReuse) ?: return
        // Sorting makes width and height non-negative before they are used as sizes below.
        contentSize.sort()

        val rotatedBoundingBoxSize = MathUtils.getRotatedSize(
            Size(contentSize.width(), contentSize.height()), selectedAnnotation.internal.rotation + contentRotation)

        val corners = MathUtils.getCornersOfRotatedRect(
            Size(contentSize.width(), contentSize.height()),
            selectedAnnotation.internal.rotation + contentRotation)
        val cornerB = corners[cornerBIndex] // The corner we move.
        val cornerC = corners[cornerCIndex] // The corner we want to keep in position.
        val cornerAIndex = (cornerCIndex + 1) % 4 // The corner to form a vector with B.
        val cornerDIndex = (cornerCIndex + 5) % 4 // The corner to form a vector with C.
        val cornerA = corners[cornerAIndex]
        val cornerD = corners[cornerDIndex]

        // The corners are relative to the centre of the rotated bounds, with y downwards. Comparing
        // the fixed corner C with half the rotated size tells whether it lies on the left (-w/2),
        // right (+w/2), bottom (+h/2) or top (-h/2) edge.
        val keepFixedX = MathUtils.equal(cornerC.x, -rotatedBoundingBoxSize.width / 2)
        val keepFixedY = MathUtils.equal(cornerC.y, rotatedBoundingBoxSize.height / 2)
        val movesX = MathUtils.equal(cornerC.x, rotatedBoundingBoxSize.width / 2)
        val movesY = MathUtils.equal(cornerC.y, -rotatedBoundingBoxSize.height / 2)

        // Width adds its delta but height subtracts its delta, because PDF y grows upwards. In the
        // example above, width grows by 10 and height by 5. Neither side goes below the minimum
        // selection size.
        contentSize.set(
            0f,
            0f,
            // MAX between min size and content size for each the max and min.
            MathUtils.max(minWidth, (contentSize.width() + contentSizeDeltaX).toFloat()),
            MathUtils.max(minHeight, (contentSize.height() - contentSizeDeltaY).toFloat())
        )

        // Recalculate the corners after we have updated the content size.
        val cornersAfterScaling = MathUtils.getCornersOfRotatedRect(
            Size(contentSize.width(), contentSize.height()),
            selectedAnnotation.internal.rotation + contentRotation)
        val cornerBAfterScaling = cornersAfterScaling[cornerBIndex]
        val cornerCAfterScaling = cornersAfterScaling[cornerCIndex]
        val cornerAAfterScaling = cornersAfterScaling[cornerAIndex]
        val cornerDAfterScaling = cornersAfterScaling[cornerDIndex]

        // Recalculate the rotated bounding box size after we have updated the content size to ensure it's inside the page.
        val boundingBoxSizeAfterScaling = MathUtils.getRotatedSize(
            Size(contentSize.width(), contentSize.height()),
            selectedAnnotation.internal.rotation + contentRotation)

        // Calculate by how much it expanded or shrunk the annotation, so we can calculate the new bounds for the selection layout.
        val widthDiff = boundingBoxSizeAfterScaling.width - layoutPageRect.width()
        // How much the rotated bounds grow or shrink against the current layout rect. A layout 100
        // wide whose rotated content becomes 110 wide gives widthDiff 10. Height uses the absolute
        // value because the rect's height is negative when top lies above bottom.
        val heightDiff = boundingBoxSizeAfterScaling.height - layoutPageRect.height().absoluteValue

        // Pick the new bounds depending on which side of the rotated rect the fixed corner lies on.
        when {
            // The first matching branch wins. When C lies on two edges at once, as it does for an
            // unrotated rect, the order keepFixedX, movesY, movesX, keepFixedY decides which
            // layout edges get offset.
            keepFixedX -> {
                val moveY = cornerCAfterScaling.y - cornerAAfterScaling.y - (cornerC.y - cornerA.y)
                newBounds.set(
                    0f,
                    moveY,
                    widthDiff,
                    -heightDiff + moveY
                )
            }
            movesY -> {
                val moveX = cornerBAfterScaling.x - cornerDAfterScaling.x - (cornerB.x - cornerD.x)
                newBounds.set(
                    moveX,
                    0f,
                    +widthDiff + moveX,
                    -heightDiff
                )
            }
            movesX -> {
                val moveY = cornerBAfterScaling.y - cornerDAfterScaling.y - (cornerB.y - cornerD.y)
                newBounds.set(
                    -widthDiff,
                    -moveY,
                    0f,
                    -heightDiff - moveY
                )
            }
            keepFixedY -> {
                val moveX = cornerCAfterScaling.x - cornerDAfterScaling.x - (cornerC.x - cornerD.x)
                newBounds.set(
                    -moveX,
                    heightDiff,
                    widthDiff - moveX,
                    0f
                )
            }
        }

        // If we would move outside the page, let's cancel the resize.
        if (newBounds.left < pageRect.left - layoutPageRect.left ||
            newBounds.right > pageRect.right - layoutPageRect.right ||
            newBounds.top > pageRect.top - layoutPageRect.top ||
            newBounds.bottom < pageRect.bottom - layoutPageRect.bottom) {
            // Leaving the page cancels the whole step. All edge offsets become zero, and the new
            // content size is never written, since setContentSize only runs after this check.
            // pageRect is the page rect the caller stored just before calling this method.
            newBounds.set(0f, 0f, 0f, 0f)
            return
        }

        // Let's add the new content size to the annotation.
        selectedAnnotation.setContentSize(contentSize, true)
    }

    /**
     * Sets a new pdf coordinate on the selected annotation.
     *
     * @param editMode The edit mode holding the touched edit handle.
     */
    private fun setAnnotationPointFromTouch(event: MotionEvent?, editMode: EditMode) {
        // Make sure that we won't crash when the editing stops.
        if (event == null ||
            editMode.editModeHandle.editHandle >= selectionLayout.editHandleCenters.size ||
            selectionLayout.childCount != 1) {
            return
        }

        val touchedPointIndex = editMode.editModeHandle.editHandle

        // Do not touch more than one annotation.
        val selectedAnnotationView = selectionLayout.getSelectedAnnotationView(0) ?: return
        val annotation = selectedAnnotationView.annotation ?: return
        val originalPoints = PresentationUtils.getPoints(annotation)
        // The points are copied into new PointF objects, so the annotation's own points only
        // change through the setters below.
        val points = ArrayList<PointF>()

        for (point in originalPoints) {
            points.add(PointF(point.x, point.y))
        }

        // FreeTextWithCallout have some weird points that we should not touch.
        if (touchedPointIndex >= points.size) {
            // Handle indices past the annotation's point list are ignored.
            return
        }

        selectionLayout.currentEditHandleIndex = touchedPointIndex

        // Convert the touch point to PDF coordinates.
        val touchPoint = PointF(event.x, event.y)
        val pdfToViewTransformation = selectionLayout.pdfToViewTransformation

        TransformationUtils.convertViewPointToPdfPoint(touchPoint, pdfToViewTransformation)

        // Keep the point inside the page.
        val pdfRect = selectionLayout.pdfViewGroup.pdfRect
        // Bottom is the lower y bound because PDF y grows upwards.
        touchPoint.x = MathUtils.clamp(touchPoint.x, pdfRect.left, pdfRect.right)
        touchPoint.y = MathUtils.clamp(touchPoint.y, pdfRect.bottom, pdfRect.top)

        // Apply measurement snapping.
        if (isBaseLineAnnotation(annotation.type)) {
            // If we snapped, replace the point.
            measurementSnappingHandler?.snapPdfPoint(touchPoint)?.let {
                touchPoint.x = it.x
                touchPoint.y = it.y
            }
        }

        // Snap the point to the angular helper lines.
        TransformationUtils.convertPdfPointToViewPoint(touchPoint, pdfToViewTransformation)
        // Angular guide snapping works in view coordinates with the layout's left/top offset. So
        // the point goes from PDF to view for snapping and then back to PDF, while measurement
        // snapping before it stays in PDF space.
        val guideHelper = selectionLayout.angularGuidesHelper

        val snappedPoint = guideHelper.getSnappingPointForHelperLinesWithOffset(touchPoint, selectionLayout.left, selectionLayout.top)
        TransformationUtils.convertViewPointToPdfPoint(snappedPoint, pdfToViewTransformation)
        points[touchedPointIndex].set(snappedPoint)

        // Apply the new point to the active annotation.
        if (annotation is FreeTextAnnotation) {
            // Only callout free text takes the new points; any other free text annotation keeps
            // its points.
            if (annotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                // Set the callout points.
                annotation.callOutPoints = points
                FreeTextAnnotationUtils.placeCallOutPoints(annotation)
            }
        } else {
            PresentationUtils.setPoints(annotation, points, true)
        }

        // Adapt the changes into the layout without updating the layout completely.
        TransformationUtils.convertPdfPointToViewPoint(snappedPoint, pdfToViewTransformation)
        // The handle centre and the view are updated directly, without a full relayout. The
        // bounding box and minimum size are then recomputed, because moving a point can change the
        // annotation's bounds.
        selectionLayout.editHandleCenters[touchedPointIndex]?.set(snappedPoint)
        selectionLayout.invalidate()
        selectedAnnotationView.pageRect.set(annotation.getBoundingBox())
        selectedAnnotationView.refresh()
        refresh()
        updateSelectionBoundingBox()
    }

    /**
     * Changes the style to callout creating a line to our selected annotation.
     *
     * @param isAnnotationCallout whether annotation is type callout
     */
    private fun setAnnotationStyleCallout(isAnnotationCallout: Boolean) {
        if (this.isAnnotationCallout == isAnnotationCallout) {
            return
        }
        this.isAnnotationCallout = isAnnotationCallout
        selectionLayout.invalidate()
    }

    /**
     * True only for a single FreeTextAnnotation while editing is enabled and the rotation handler
     * supports rotation. Every other selection resizes its bounding box.
     */
    private fun shouldScaleContentSize(): Boolean {
        if (selectionLayout.childCount != 1) {
            return false
        }
        // Free text shapes should maintain their font size.
        return selectionLayout.getSelectedAnnotationView(0)?.annotation is FreeTextAnnotation &&
            isEditingEnabled &&
            selectionLayout.rotationHandler.isRotationSupported
    }

    /**
     * Sets the active bounding box on to the selected annotations.
     * This change will be recorded at once for each change in the bounding box.
     * Applied by touch events, edit events or static value changes.
     */
    override fun applyBoundingBoxChanges(view: AnnotationView<*>, scaler: AnnotationContentScaler?): Boolean {
        // Returns true only when the bounding box actually changed; views without an annotation
        // return false.
        val annotation = view.annotation ?: return false
        // Update transformed values.
        val currentBox = annotation.boundingBox
        val newBox = RectF(view.pageRect.pageRect)

        // Apply the new bounding box.
        if (currentBox != newBox) {
            // This call receives both the new and the current box, so it must run before
            // setBoundingBox overwrites the current one.
            annotation.updateTransformationProperties(newBox, currentBox)
            annotation.setBoundingBox(newBox)
            // Change content for them to look good.
            scaler?.scale(annotation, currentBox.toPdfRect(), newBox.toPdfRect())
            selectionLayout.rotationHandler.onBoundingBoxChanged()
            return true
        }
        return false
    }

    /** Applies the theme for this view. */
    fun applyTheme(configuration: PdfConfiguration, themeConfiguration: AnnotationThemeConfiguration) {
        // Set the theme on the annotation layout.
        selectionLayout.applyTheme(themeConfiguration)
        // A border narrower than 1 hides the bounding box.
        showBoundingBox = themeConfiguration.selectionBorderWidth >= 1
        isResizeEnabled = configuration.selectedAnnotationResizeEnabled
        isResizeGuidesEnabled = configuration.selectedAnnotationResizeGuidesEnabled

        // Re-enable events.
        isEditingEnabled = true
        // applyTheme also resets editing, dragging, both locks and the aspect ratio override, so
        // calling it discards any state set earlier through the setters.
        isDraggingEnabled = true

        // Reset selection locking.
        isSelectionLocked = false
        isSelectionLockedContents = false

        // Reset any custom keep aspect ratio setting.
        isKeepAspectRatioEnabled = null
    }

    /** Applies the current selection change to the internal datastructure of the annotations. */
    override fun applyUnsavedChanges() {
        // If we are waiting to layout the view anyways, do it now to prevent showing outdated contents.
        if (selectionLayout.selectionLayoutHandler.hasMessages(1)) {
            selectionLayout.applyChangesToAnnotations()
            // The changes are applied immediately, and the pending delayed layout is dropped so it
            // does not run a second time.
            selectionLayout.selectionLayoutHandler.removeMessages(1)
        }
    }

    /**
     * Specifies whether the selection of annotations can be dragged.
     *
     * @return `true` if it is possible to drag the selection of annotations, `false` otherwise.
     */
    override fun canDragSelection(): Boolean {
        return isEditingEnabled && !isSelectionLocked && isDraggingEnabled && isSelectionDraggable
    }

    /**
     * Specifies whether the selection of annotations can be resized.
     *
     * @return `true` if it is possible to resize the selection of annotations, `false` otherwise.
     */
    override fun canResizeSelection(): Boolean {
        // Unlike dragging, resizing is also blocked while writing mode is active.
        return isEditingEnabled && !isSelectionLocked && !isWritingModeActive && isSelectionResizable && isResizeEnabled
    }

    /**
     * Specifies whether the edit handles of the selected annotation can be used.
     *
     * @return `true` if it is possible to use the edit handles, `false` otherwise.
     */
    override fun canUseEditHandles(): Boolean {
        // Edit handles require exactly one selected annotation whose contents are not locked.
        return isEditingEnabled && !isSelectionLocked && !isSelectionLockedContents && selectionLayout.childCount == 1 && !isWritingModeActive
    }

    /**
     * Applies changes to the annotation model and the layout during a drag operation.
     *
     * @param editMode Used depending if an edit handle is touched.
     */
    internal fun editAnnotationWithMotionEventOrMoveDelta(editMode: EditMode, event: MotionEvent?, dX: Float, dY: Float) {
        // If an edit handle is touched. Change only one point.
        if (editMode.editModeHandle.editHandle != NO_EDIT_HANDLE) {
            setAnnotationPointFromTouch(event, editMode)
        } else if (editMode.editModeHandle.scaleHandle === ScaleHandle.ROTATION) {
            this.selectionLayout.rotationHandler.rotateAnnotationTo(event)
        } else {
            // An offset derived from the touch position is preferred over dX/dY. This keeps the
            // handle on the finger and applies measurement snapping; the deltas are used when no
            // such offset exists.
            val delta = getPdfScaleOffsetFromTouch(event, editMode)
            if (delta != null) {
                offsetSelectionByPdfDelta(delta.x, delta.y, editMode, event)
            } else {
                offsetSelectionByPdfDelta(dX, dY, editMode, event)
            }
        }
    }

    /** Exits the "writing mode" for the currently selected annotations. */
    fun exitWritingMode() {
        if (isWritingModeActive) {
            if (selectionLayout.childCount == 1) {
                val annotationView = selectionLayout.getSelectedAnnotationView(0)
                annotationView?.onExitWritingMode()
            }

            isWritingModeActive = false
            selectionLayout.invalidate()
        }
    }

    /** Finish rectangle selection and reset */
    fun finishRectangleSelectionMode() {
        rectangleChangedListener?.onMultiSelectionRectangleFinished()
        draggedRectangleForMultiSelection = null
    }

    override fun getAnnotationSelectionViewThemeConfiguration(): AnnotationSelectionViewThemeConfiguration? {
        return selectionLayout.annotationSelectionViewThemeConfiguration
    }

    /** The currently visible multi selection rectangle, if there is any. */
    override fun getDraggedRectangleForMultiSelection() = draggedRectangleForMultiSelection

    /**
     * @param e The `MotionEvent` to check for edit handles.
     * @return The area that we are currently editing depending on the given motion event.
     */
    internal fun getEditModeFromTouch(e: MotionEvent): EditMode? {
        if (!isEditingEnabled || isWritingModeActive) {
            return null
        }
        // The checks run in priority order: an edit handle wins over a scale handle, which wins
        // over dragging inside the view.
        selectionLayout.getTouchedEditHandleIndex(e, canUseEditHandles()).takeIf { it != NO_EDIT_HANDLE }?.let {
            return EditMode.editWithHandle(it)
        }

        selectionLayout.getTouchedScaleHandle(e, canResizeSelection())?.let {
            // The layout rect is copied so the starting bounds stay fixed while the live rect is
            // offset during the gesture. offsetSelectionByPdfDelta reads this copy as
            // originalBoundingBox.
            return EditMode.scaleWithHandle(
                it,
                RectF(requireNotNull(selectionLayout.layoutParams).pageRect.pageRect),
                getSelectedAnnotations()
            )
        }

        // Check if we touched something.
        if (selectionLayout.isInView(e) && canDragSelection()) {
            return EditMode.drag()
        }
        return null
    }

    override fun getMaintainAspectRatio(): Boolean {
        return maintainAspectRatio
    }

    override fun getPageRotation(): Int {
        return pageRotation
    }

    override fun getShowBoundingBox(): Boolean {
        return showBoundingBox
    }

    /** Hides all guides. */
    fun hideGuides() {
        val angularGuidesHelper = selectionLayout.angularGuidesHelper

        selectionLayout.resizeGuides.hideGuides()
        angularGuidesHelper.setGuidedPathVisible(false)
        angularGuidesHelper.hideGuides()
    }

    override fun hideTouchedHandle(hide: Boolean) {
        hideTouchedHandle = hide
    }

    override fun isAnnotationCallout(): Boolean {
        return isAnnotationCallout
    }

    override fun isDraggingEnabled(): Boolean {
        return isDraggingEnabled && isSelectionDraggable
    }

    override fun isEditingEnabled(): Boolean {
        return isEditingEnabled
    }

    override fun isInRectangleSelectionMode() = getDraggedRectangleForMultiSelection() != null

    /** Query for the selected annotation if aspect ratio is enabled. */
    override fun isKeepAspectRatioEnabled() = isKeepAspectRatioEnabled

    override fun isResizeEnabled(): Boolean {
        return isResizeEnabled && isSelectionResizable
    }

    override fun isResizeGuidesEnabled() = isResizeGuidesEnabled

    override fun isRotationEnabled(): Boolean {
        return isRotationEnabled
    }

    override fun isRotationHandleVisible(): Boolean {
        return isEditingEnabled && isRotationEnabled && this.selectionLayout.rotationHandler.isRotationSupported &&
            this.selectionLayout.isHandleEnabled(this.selectionLayout.scaleHandleDrawables[ScaleHandle.ROTATION])
    }

    fun isSelectionLocked() = isSelectionLocked

    override fun isWritingModeActive(): Boolean {
        return isWritingModeActive
    }

    /** Refreshes the [AnnotationSelection] state. */
    override fun refresh() {
        // Determine if the selection view can be resized.
        refreshSelectionResizable()
        refreshResizeGuidesFlags()
        val childCount = selectionLayout.childCount
        // A selection without children shows no bounding box.
        setShowBoundingBox(childCount > 0)

        // Refreshing callout when 1 annotation is selected.
        if (childCount == 1) {
            val annotation = selectionLayout.getSelectedAnnotationView(0)?.annotation ?: return
            setAnnotationStyleCallout(PresentationUtils.isAnnotationStyleCallout(annotation))

            // Hide bounding-box when there is no bounding box to show.
            if (!PresentationUtils.hasSelectionBoundingBox(annotation)) {
                // Annotations without a selection bounding box are never resizable. This runs
                // after refreshSelectionResizable, so it overrides that result.
                setShowBoundingBox(false)
                isSelectionResizable = false
            }
        }
    }

    /**
     * If any selected annotation asks for a kept aspect ratio, the whole selection keeps it,
     * unless setKeepAspectRatioEnabled set an explicit value.
     */
    override fun refreshResizeGuidesFlags() {
        // For keep aspect ratio there is an explicit setting that is more important than the default setting.
        maintainAspectRatio = isKeepAspectRatioEnabled ?: selectionLayout.children
            .mapNotNull { (it as? AnnotationView<*>)?.annotation }
            .any { annotation ->
                PresentationUtils.shouldMaintainAnnotationAspectRatio(annotation)
            }

        // Resize guides are supported once any selected annotation snaps to them.
        // getPdfScaleOffsetFromTouch then stops deriving offsets from the touch.
        supportsResizeGuides = selectionLayout.children
            .mapNotNull { (it as? AnnotationView<*>)?.annotation }
            .any { annotation ->
                PresentationUtils.shouldSnapToResizeGuides(annotation)
            }
    }

    /** Query each of the selected AnnotationViews to see if resize or dragging is enabled. */
    override fun refreshSelectionResizable() {
        // Starts from true and ANDs in every annotation, including each member of an
        // AnnotationViewGroup. An empty selection stays resizable and draggable.
        isSelectionResizable = true
        isSelectionDraggable = true

        selectionLayout
            .children
            .filterIsInstance<AnnotationView<*>>()
            .forEach { annotationView ->
                val childAnnotations = if (annotationView is AnnotationViewGroup) {
                    annotationView.annotations
                } else {
                    annotationView.annotation?.let { listOf(it) } ?: listOf()
                }

                childAnnotations.forEach { annotation ->
                    isSelectionResizable = isSelectionResizable && isResizable(annotation)
                    isSelectionDraggable = isSelectionDraggable && isDraggable(annotation)

                    // Stop as soon as either resizing or dragging is disabled.
                    if (!isSelectionResizable || !isSelectionDraggable) {
                        return
                    }
                }
            }
    }

    override fun setAnnotationSelectionViewThemeConfiguration(configuration: AnnotationSelectionViewThemeConfiguration) {
        Preconditions.requireArgumentNotNull(configuration, "configuration")
        selectionLayout.annotationSelectionViewThemeConfiguration = configuration
    }

    override fun setDraggingEnabled(draggingEnabled: Boolean) {
        if (isDraggingEnabled == draggingEnabled) {
            return
        }
        isDraggingEnabled = draggingEnabled
        selectionLayout.invalidate()
    }

    fun setEditingEnabled(editingEnabled: Boolean) {
        if (isEditingEnabled == editingEnabled) {
            return
        }
        isEditingEnabled = editingEnabled
        // Enabling / Disabling editing enables / disables the edit handles on layout.
        selectionLayout.invalidate()
        // We may need to layout a new position for the handles.
        selectionLayout.requestLayout()
    }

    override fun setIsWritingModeActive(isWritingModeActive: Boolean) {
        this.isWritingModeActive = isWritingModeActive
    }

    override fun setKeepAspectRatioEnabled(keepAspectRatioEnabled: Boolean) {
        // The first call always applies, because the override starts as null.
        if (isKeepAspectRatioEnabled != null && isKeepAspectRatioEnabled == keepAspectRatioEnabled) {
            return
        }

        isKeepAspectRatioEnabled = keepAspectRatioEnabled
        // The aspect ratio rule is recalculated immediately, so it applies to the current
        // selection.
        refreshResizeGuidesFlags()
        selectionLayout.requestLayout()
    }

    override fun setMultiSelectionRectangleChangedListener(listener: AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener?) {
        rectangleChangedListener = listener
    }

    /** Sets a new underlying layout for the selection. */
    fun setNewLayout(layout: AnnotationSelectionLayout) {
        this.selectionLayout = layout
        this.selectionLayout.setPresenter(this)
    }

    override fun setPageRotation(pageRotation: Int) {
        this.pageRotation = pageRotation
    }

    override fun setResizeEnabled(isResizeEnabled: Boolean) {
        if (this.isResizeEnabled == isResizeEnabled) {
            return
        }
        this.isResizeEnabled = isResizeEnabled
        selectionLayout.invalidate()
    }

    override fun setResizeGuidesEnabled(resizeGuidesEnabled: Boolean) {
        if (isResizeGuidesEnabled == resizeGuidesEnabled) {
            return
        }

        isResizeGuidesEnabled = resizeGuidesEnabled
        selectionLayout.invalidate()
    }

    override fun setRotationEnabled(isEnabled: Boolean) {
        if (isRotationEnabled == isEnabled) {
            return
        }
        this.isRotationEnabled = isEnabled
        selectionLayout.invalidate()
    }

    /**
     * Sets the active annotations.
     *
     * @param annotations The annotation views to select.
     */
    fun setSelectedViews(vararg annotations: AnnotationView<*>) {
        // Selecting replaces the previous views. Writing mode and the remembered maximum bounds
        // are reset for each new selection.
        this.selectionLayout.removeAllViews()
        // Stop writing mode.
        this.isWritingModeActive = false

        // Reset the remembered maximum bounding box of the selection.
        maxSelectionBoundingBox.set(0f, 0f, 0f, 0f)

        // Configure the backing layout.
        for (annotationView in annotations) {
            val view = annotationView.asView()
            val childLayoutParams = view.layoutParams
            // Each view must use OverlayLayoutParams and be bound to an annotation; otherwise
            // IllegalArgumentException is thrown.
            if (childLayoutParams is OverlayLayoutParams) {
                // Register the view for selection.
                if (annotationView.annotation == null) {
                    throw IllegalArgumentException("Selected views have to be bound to an Annotation.")
                }
                this.selectionLayout.addView(view, childLayoutParams)
            } else {
                throw IllegalArgumentException("Selected views have to use PageViewGroup.LayoutParams")
            }
        }

        // Determine which resize handles should be shown by default.
        if (annotations.size == 1) {
            val annotation = annotations[0].annotation ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")
            // For a single selection, the scale handles lose rotation support only for stamps.
            selectionLayout.setScaleHandleDrawablesSupportRotation(annotation.type !== AnnotationType.STAMP)
        }

        this.selectionLayout.rotationHandler.setSelectedViews(*annotations)
        refresh()
    }

    fun setSelectionLocked(locked: Boolean) {
        if (isSelectionLocked == locked) {
            return
        }
        isSelectionLocked = locked
        selectionLayout.invalidate()
    }

    fun setSelectionLockedContents(locked: Boolean) {
        if (isSelectionLockedContents == locked) {
            return
        }
        isSelectionLockedContents = locked
        selectionLayout.invalidate()
    }

    override fun setShowBoundingBox(showBoundingBox: Boolean) {
        if (this.showBoundingBox == showBoundingBox) {
            return
        }
        this.showBoundingBox = showBoundingBox
        selectionLayout.invalidate()
    }

    /**
     * Sets `EditModeHandle` of the touched the handles of the annotation we are currently dragging.
     *
     * @param editModeHandle `EditModeHandle` of the touched handle.
     */
    override fun setTouchedHandle(editModeHandle: EditModeHandle) {
        this.touchedHandle = editModeHandle
    }

    /**
     * Show angular helper lines.
     */
    fun showAngularHelperLines() {
        selectionLayout.angularGuidesHelper.setGuidedPathVisible(true)
        selectionLayout.angularGuidesHelper.hideGuides()
    }

    override fun showEditHandle(editHandleIndex: Int): Boolean {
        // Only the touched handle is hidden; all other handles are always drawn.
        return !hideTouchedHandle || editHandleIndex != touchedHandle.editHandle
    }

    override fun showScaleHandle(scaleHandle: ScaleHandle): Boolean {
        return !hideTouchedHandle || scaleHandle != touchedHandle.scaleHandle
    }

    /**
     * Starts rectangle selection based on the [startPoint].
     *
     * @param themeConfiguration options from the themeConfiguration
     */
    fun startRectangleSelectionMode(startPoint: PointF, themeConfiguration: AnnotationThemeConfiguration) {
        if (isInRectangleSelectionMode()) {
            return
        }
        // Starts as an empty rect at the start point. The call is ignored while a rectangle is
        // already being dragged.
        draggedRectangleForMultiSelection = RectF(
            startPoint.x,
            startPoint.y,
            startPoint.x,
            startPoint.y
        )

        rectangleChangedListener?.onMultiSelectionRectangleStarted(themeConfiguration)
    }

    /**
     * Stretches the rectangle to the PDF point currently touched.
     *
     * @param pdfPoint to create the selection rect to
     */
    fun stretchRectangleSelectionTo(pdfPoint: PointF) {
        getDraggedRectangleForMultiSelection()?.let {
            // Only right and bottom follow the touch, so left/top stay at the start point. The
            // rect becomes inverted when dragging up or left.
            it.right = pdfPoint.x
            it.bottom = pdfPoint.y

            // Report changes to the client.
            rectangleChangedListener?.onMultiSelectionRectangleChanged(it)
        }
    }

    /**
     * Will enter the writing mode and set a flag [isWritingModeActive].
     * The writing mode allows the user to modify the content of the annotation, e.g. FreeText, Ink.
     * If the method returns false, the ongoing click event should be disregarded.
     */
    fun tryEnterWritingMode(): Boolean {
        if (selectionLayout.childCount == 1 &&
            isEditingEnabled &&
            !isWritingModeActive &&
            !isSelectionLockedContents) {
            val annotationView = selectionLayout.getSelectedAnnotationView(0)
            if (annotationView?.onEnterWritingMode() == true) {
                isWritingModeActive = true
                selectionLayout.invalidate()
            }
        }

        // Returns the resulting state, so it is also true when writing mode was already active.
        return isWritingModeActive
    }

    override fun updateSelectionBoundingBox() {
        // The layout params are refreshed first, so layoutPageRect reflects the current children.
        selectionLayout.updateLayoutParams()
        val layoutPageRect = requireNotNull(selectionLayout.layoutParams?.pageRect?.pageRect)
        val layoutWidth = layoutPageRect.width()
        // abs is needed because the rect's height is negative when top lies above bottom in PDF
        // coordinates.
        val layoutHeight = abs(layoutPageRect.height())
        var minimumWidth = 0f
        var minimumHeight = 0f

        val isMultiSelect = selectionLayout.childCount > 1

        selectionLayout.children.filterIsInstance<AnnotationView<*>>().forEach {
            val annotation = it.annotation
            if (annotation != null) {
                val boundingBox = annotation.boundingBox
                val minimumSize = annotation.minimumSize
                // In case we have more than selected annotation we scale of the min size based on
                // how much the annotation gets scaled.

                val widthThisAnnotation = boundingBox.width()
                val heightThisAnnotation = abs(boundingBox.height())

                // In a multi-selection, each annotation's minimum is scaled up by its share of the
                // selection. A 50-wide annotation with minimum 10 in a 200-wide selection gives
                // factor 0.25 and a selection minimum of 40. Capping at the annotation's own width
                // means an annotation already below its minimum does not enlarge the selection.
                val scaleFactorX = if (isMultiSelect) (widthThisAnnotation / layoutWidth) else 1f
                val scaleFactorY = if (isMultiSelect) (heightThisAnnotation / layoutHeight) else 1f

                // Pick the largest width and height.
                minimumWidth = MathUtils.max(minimumWidth, MathUtils.min(widthThisAnnotation, minimumSize.width / scaleFactorX))
                minimumHeight = MathUtils.max(minimumHeight, MathUtils.min(heightThisAnnotation, minimumSize.height / scaleFactorY))
            }
        }

        // The largest per-annotation minimum wins, so every annotation respects its own minimum
        // while offsetSelectionByPdfDelta clamps the edges.
        minimumSelectionSize = Size(minimumWidth, minimumHeight)

        // Remember the maximum / min allowed bounds, so we can allow annotations fall out of page bounds to a limit when scaling.
        maxSelectionBoundingBox.left = MathUtils.min(maxSelectionBoundingBox.left, layoutPageRect.left)
        // These bounds only ever grow; setSelectedViews resets them.
        maxSelectionBoundingBox.right = MathUtils.max(maxSelectionBoundingBox.right, layoutPageRect.right)
        maxSelectionBoundingBox.bottom = MathUtils.min(maxSelectionBoundingBox.bottom, layoutPageRect.bottom)
        maxSelectionBoundingBox.top = MathUtils.max(maxSelectionBoundingBox.top, layoutPageRect.top)
    }

    companion object {
        /** Identifier of an unselected handle. */
        const val NO_EDIT_HANDLE = -1
    }
}

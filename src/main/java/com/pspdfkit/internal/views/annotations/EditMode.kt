/*
 * Records the start of one selection edit: the boxes and minimum sizes of the given annotations,
 * read back per annotation through getOriginalBoundingBox and getMinSize, and which sides of the
 * box a scale handle pins. The three factories build edits for an edit handle, for a scale handle,
 * or for a drag of the whole selection.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.utils.Size

/**
 * One edit of the selection, from touch down to up: what is dragged, which edges stay put, and the boxes and minimum
 * sizes of the annotations as the edit began.
 */
class EditMode private constructor(
    val editModeHandle: EditModeHandle,
    /** The selection's box (PDF) as the edit began. */
    val selectionBoundingBox: RectF,
    annotations: List<Annotation>,
) {
    /** What resize guides have held back of the finger's motion so far. */
    var snappedDeltaX = 0f
    var snappedDeltaY = 0f

    /**
     * Read once when the edit is built; an annotation that was not passed in gets null.
     */
    private val originalBoundingBoxes = annotations.associateWith { it.boundingBox }
    private val minSizes = annotations.associateWith { it.minimumSize }

    /**
     * Null for drags and edit-handle edits; no set then contains it, so all four locks are false.
     */
    private val handle = editModeHandle.scaleHandle

    /** The edges the handle leaves in place; none when the selection is dragged. */
    val lockLeft = handle in setOf(ScaleHandle.TOP_RIGHT, ScaleHandle.CENTER_RIGHT, ScaleHandle.BOTTOM_RIGHT, ScaleHandle.TOP_CENTER, ScaleHandle.BOTTOM_CENTER)
    /**
     * For example, TOP_LEFT locks right and bottom, which pins the opposite corner, and
     * CENTER_LEFT locks right, top and bottom, so only the left edge moves.
     */
    val lockRight = handle in setOf(ScaleHandle.TOP_LEFT, ScaleHandle.CENTER_LEFT, ScaleHandle.BOTTOM_LEFT, ScaleHandle.TOP_CENTER, ScaleHandle.BOTTOM_CENTER)
    val lockTop = handle in setOf(ScaleHandle.BOTTOM_LEFT, ScaleHandle.BOTTOM_CENTER, ScaleHandle.BOTTOM_RIGHT, ScaleHandle.CENTER_LEFT, ScaleHandle.CENTER_RIGHT)
    val lockBottom = handle in setOf(ScaleHandle.TOP_LEFT, ScaleHandle.TOP_CENTER, ScaleHandle.TOP_RIGHT, ScaleHandle.CENTER_LEFT, ScaleHandle.CENTER_RIGHT)

    fun getOriginalBoundingBox(annotation: Annotation): RectF? = originalBoundingBoxes[annotation]

    fun getMinSize(annotation: Annotation): Size? = minSizes[annotation]

    companion object {
        @JvmStatic
        fun editWithHandle(index: Int): EditMode = EditMode(EditModeHandle(null, index), RectF(), emptyList())

        @JvmStatic
        fun scaleWithHandle(handle: ScaleHandle, selectionBoundingBox: RectF, annotations: List<Annotation>): EditMode =
            EditMode(EditModeHandle(handle), selectionBoundingBox, annotations)

        @JvmStatic
        fun drag(): EditMode = EditMode(EditModeHandle(null), RectF(), emptyList())
    }
}

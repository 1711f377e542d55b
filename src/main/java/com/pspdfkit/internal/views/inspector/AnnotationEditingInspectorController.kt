/*
 * Gives the inspector two actions on its fragment: switching the shown page, and after a z-order
 * move, logging the move and asking for that page to be drawn again.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog

/** Ties the annotation editing inspector to the viewer whose selected annotations it edits. */
internal class AnnotationEditingInspectorController(val fragment: PdfFragment) {

    /** Shows the page of the edited annotation, so a change to it can be seen. */
    fun showEditedAnnotationPositionOnThePage(pageIndex: Int) {
        fragment.setPageIndex(pageIndex)
    }

    /** The page is drawn again in its new order; there is no annotation undo history to keep the edit in. */
    fun recordAnnotationZIndexEdit(annotation: Annotation, oldZIndex: Int, newZIndex: Int) {
        PdfLog.d(LOG_TAG, "Annotation moved from z-index $oldZIndex to $newZIndex on page ${annotation.pageIndex}.")
        // Redrawing is needed because the new stacking order changes how the page's annotations
        // overlap.
        fragment.notifyPageUpdated(annotation.pageIndex)
    }

    private companion object {
        const val LOG_TAG = "PSPDF.AnnotEditIController"
    }
}

package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.utils.PdfLog

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * An observer used to observe the completion state of the z-index edit action.
 *
 * Once the action is completed, the reordering buttons are updated and the z-index edit is recorded.
 */
class ZIndexReorderObserver internal constructor(
    private val factory: AnnotationEditingInspectorFactory,
    private val annotation: Annotation,
    private val zIndex: Int,
    private val annotationProvider: AnnotationProvider
) : CompletableObserver {

    /**
     * Runs when the reorder is subscribed to, before it finishes, so the edited annotation's page
     * is brought into view while the z-index changes.
     */
    override fun onSubscribe(d: Disposable) {
        factory.controller.showEditedAnnotationPositionOnThePage(annotation.pageIndex)
    }

    /**
     * The constructor's zIndex is the value before the reorder. The new value is only read here,
     * after completion, so the recorded edit pairs the old and new positions.
     */
    override fun onComplete() {
        factory.checkZIndexReorderingButtonsEnabled(annotation)
        val newZIndex = annotationProvider.getZIndex(annotation)
        factory.controller.recordAnnotationZIndexEdit(annotation, zIndex, newZIndex)
    }

    /**
     * On failure the error is only logged. The buttons are not refreshed and no z-index edit is
     * recorded.
     */
    override fun onError(e: Throwable) {
        PdfLog.e("PSPDF.AnnotEditIFactory", "Annotation z-index reordering action could not be performed", e)
    }
}

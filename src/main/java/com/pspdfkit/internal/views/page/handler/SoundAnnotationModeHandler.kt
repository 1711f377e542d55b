/*
 * Passes each tap, as a page index and PDF point, to the controller's soundRecorder; when none is
 * set, the tap is ignored. TapModeHandler decides what counts as a tap.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import com.pspdfkit.internal.specialMode.AnnotationCreationController

/** A tap on the page records a new sound annotation there (the viewer asks for the microphone first). */
internal class SoundAnnotationModeHandler(private val controller: AnnotationCreationController) : TapModeHandler() {
    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.SOUND_ANNOTATIONS

    override fun onPageTapped(pageIndex: Int, pdfPoint: PointF) {
        controller.soundRecorder?.invoke(pageIndex, pdfPoint)
    }
}

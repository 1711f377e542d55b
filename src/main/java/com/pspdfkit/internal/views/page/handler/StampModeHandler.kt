/*
 * Hands each tap, as a page index and PDF point, to the creation mode handler's stamp picker;
 * TapModeHandler detects the tap and converts its point.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler

/** A tap on the page opens the stamp picker there; the picked stamp goes on the page at that point. */
internal class StampModeHandler(private val handler: AnnotationCreationSpecialModeHandler) : TapModeHandler() {
    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.STAMP_ANNOTATIONS

    override fun onPageTapped(pageIndex: Int, pdfPoint: PointF) = handler.showStampPicker(pageIndex, pdfPoint)
}

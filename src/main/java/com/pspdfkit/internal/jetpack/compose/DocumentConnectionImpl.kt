/*
 * Answers connection calls while no document view exists: requests are logged as warnings and
 * dropped, and the registry request throws.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.utils.PdfLog

private const val LOG_TAG = "PSPDF.DocumentConnection"

/** The connection of a state whose document view is not shown yet: calls are dropped, as before the view is created. */
internal class DocumentConnectionImpl : DocumentConnection {
    override fun setPageIndex(pageIndex: Int) {
        PdfLog.w(LOG_TAG, "No document view is connected; page $pageIndex is not shown.")
    }

    override fun addAnnotationToPage(annotation: Annotation, showEditingUi: Boolean) {
        PdfLog.w(LOG_TAG, "No document view is connected; the annotation is not added.")
    }

    /**
     * Throws IllegalStateException instead of returning, so callers must not ask for the registry
     * before a view is connected.
     */
    override fun getAnnotationConfigurationRegistry(): AnnotationConfigurationRegistry =
        throw IllegalStateException("No document view is connected.")
}

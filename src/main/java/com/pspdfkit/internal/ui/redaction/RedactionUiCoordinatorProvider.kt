/*
 * Creates a RedactionUiCoordinatorImpl for the given coordinator only when the redaction UI flag
 * and the license feature flag are both true, and returns null otherwise.
 */
package com.pspdfkit.internal.ui.redaction

import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator

internal class RedactionUiCoordinatorProvider(private val isRedactionUiEnabled: Boolean, private val hasRedactionLicenseFeature: Boolean) {

    fun createCoordinator(pdfActivityUserInterfaceCoordinator: PdfActivityUserInterfaceCoordinator): RedactionUiCoordinator? {
        return if (isRedactionUiEnabled && hasRedactionLicenseFeature) RedactionUiCoordinatorImpl(pdfActivityUserInterfaceCoordinator) else null
    }
}

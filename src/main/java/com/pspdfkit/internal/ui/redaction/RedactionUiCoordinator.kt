/*
 * Gives the redaction interface access to the viewer's user interface coordinator, which the class
 * exposes unchanged.
 */
package com.pspdfkit.internal.ui.redaction

import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator

/** The redaction part of the viewer's user interface. */
internal interface RedactionUiCoordinator

internal class RedactionUiCoordinatorImpl(val userInterfaceCoordinator: PdfActivityUserInterfaceCoordinator) : RedactionUiCoordinator

package com.pspdfkit.internal.ui

/** Coordinates the parts of the viewer's user interface (its toolbars and the views opened from its menu). */
internal interface PdfActivityUserInterfaceCoordinator

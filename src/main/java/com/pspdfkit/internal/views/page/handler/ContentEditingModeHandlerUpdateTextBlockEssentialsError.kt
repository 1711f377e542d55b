/*
 * Logs a failed text-block essentials update as an error, tagged with this handler's page index.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

internal fun ContentEditingModeHandler.logUpdateTextBlockEssentialsError(e: Throwable) {
    PdfLog.e("PSPDF.ContEditModeHand", "updateTextBlockEssentials($pageIndex)", e)
}

/*
 * Receives the document once the info view's edits have been written into it.
 */
package com.pspdfkit.ui.documentinfo

import com.pspdfkit.document.PdfDocument

/** Told when the document info view has saved its changes into the document. */
fun interface OnDocumentInfoViewSaveListener {
    fun onDocumentInfoViewSaved(document: PdfDocument)
}

/*
 * Called with the new mode each time document info editing toggles.
 */
package com.pspdfkit.ui.documentinfo

/** Told when the document info view enters or leaves its editing mode. */
fun interface OnDocumentInfoViewModeChangeListener {
    fun onDocumentInfoViewModeChanged(isInEditingMode: Boolean)
}

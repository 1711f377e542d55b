/*
 * Base of the dialog's signature surfaces. A subclass reports starts, updates, clears and restores
 * of its signature to the one listener set on it, and clearCanvas empties the surface.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.view.View

/** A surface on which a signature is made; it tells its [Listener] how the signature changes. */
internal abstract class SignatureCanvasView(context: Context) : View(context) {

    interface Listener {
        fun onDrawingStart()
        fun onDrawingUpdated()
        fun onSignatureCanvasCleared()
        fun onSignatureRestored()
    }

    protected var listener: Listener? = null
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    abstract fun clearCanvas()
}

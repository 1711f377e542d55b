/*
 * Declares the base view that every page of the signature dialog extends, and the callback through
 * which a page hands back what it made. A page reports through the listener field it is given.
 * reset clears its input.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.pspdfkit.signatures.Signature

/** Told of the signature that a layout of the signature dialog made. */
internal interface ElectronicSignatureLayoutListener {
    fun onSignatureUiDataCollected(signature: Signature, signatureUiData: SignatureUiData)

    fun onSignatureCreated(signature: Signature, shouldBeSaved: Boolean)
}

/** The page of the signature dialog for one way of making a signature. */
internal abstract class ElectronicSignatureLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var electronicSignatureLayoutListener: ElectronicSignatureLayoutListener? = null

    /**
     * Null when the page has no drawing surface, as on the typing page.
     */
    abstract fun getCanvasView(): SignatureCanvasView?

    abstract fun reset()
}

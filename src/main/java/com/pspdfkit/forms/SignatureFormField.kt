/*
 * A signature field looked up by fully qualified name. The constructor is private, so find is the
 * only way to get one. Each instance carries signature info built from the document it was found
 * in.
 */
package com.pspdfkit.forms

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.jni.NativeFormField
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.signatures.DigitalSignatureInfo

/** A signature form field of a document. */
class SignatureFormField private constructor(document: PdfDocument, nativeFormField: NativeFormField) : FormField(nativeFormField) {
    /**
     * Built from the document passed to find.
     */
    val signatureInfo: DigitalSignatureInfo = DigitalSignatureInfo(document)

    companion object {
        /** The signature form field of [document] whose fully qualified name is [name], or null when it has none. */
        @JvmStatic
        fun find(document: PdfDocument, name: String): SignatureFormField? =
            NativeFormField.getSignatureFormField(document.asInternalDocument().nativeDocument, name)
                ?.let { SignatureFormField(document, it) }
    }
}

// Stands in for the native engine's form field (a JNI class of the engine): a field of the document's AcroForm,
// found with Apache PDFBox 3.0.8.
package com.pspdfkit.internal.jni

import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField

class NativeFormField private constructor(val document: NativeDocument, val name: String) {
    companion object {
        /** The signature field whose fully qualified name is [name], or null when the document has none. */
        @JvmStatic
        fun getSignatureFormField(document: NativeDocument, name: String): NativeFormField? =
            (document.pdf.documentCatalog.acroForm?.getField(name) as? PDSignatureField)?.let { NativeFormField(document, name) }
    }
}

package com.pspdfkit.signatures

import com.pspdfkit.document.PdfDocument

/** The digital signature side of a signature form field: the [document] it belongs to. */
class DigitalSignatureInfo internal constructor(val document: PdfDocument)

package com.pspdfkit.document

/** How a document is saved: with a [password] the saved file is encrypted with it, without one it is not encrypted. */
data class DocumentSaveOptions(val password: String? = null)

package com.pspdfkit.exceptions

/** The library's own failure, e.g. a document that could not be opened or saved. */
open class PSPDFKitException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)

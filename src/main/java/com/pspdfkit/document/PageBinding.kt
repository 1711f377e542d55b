/*
 * The binding edge values read and set through PdfDocument.pageBinding.
 */
package com.pspdfkit.document

/** The edge the pages are bound at, from the reading direction of the document's viewer preferences. */
enum class PageBinding {
    UNKNOWN,
    LEFT_EDGE,
    RIGHT_EDGE,
}

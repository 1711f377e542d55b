/*
 * Maps border styles to and from the one-letter names held in the property map; missing or unknown
 * names read as SOLID.
 */
package com.pspdfkit.annotations

/** The border styles of the PDF format, with their names in a border style dictionary. */
enum class BorderStyle(val pdfName: String) {
    SOLID("S"),
    DASHED("D"),
    BEVELED("B"),
    INSET("I"),
    UNDERLINE("U");

    companion object {
        @JvmStatic
        fun fromPdfName(name: String?): BorderStyle = entries.firstOrNull { it.pdfName == name } ?: SOLID
    }
}

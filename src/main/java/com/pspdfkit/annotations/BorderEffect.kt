/*
 * Names of border effects; fromPdfName reads a missing or unknown name as NO_EFFECT, which
 * Annotation stores as no value.
 */
package com.pspdfkit.annotations

/** The border effects of the PDF format: none, or a cloudy border. */
enum class BorderEffect(val pdfName: String) {
    NO_EFFECT("S"),
    CLOUDY("C");

    companion object {
        @JvmStatic
        fun fromPdfName(name: String?): BorderEffect = entries.firstOrNull { it.pdfName == name } ?: NO_EFFECT
    }
}

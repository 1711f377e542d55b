package com.pspdfkit.internal.rendering.options

import com.pspdfkit.document.PdfDocument

/** What a full-page render is made from: the page, the size of the bitmap it is drawn into, and whether its text is. */
data class InternalPageRenderConfig(
    val document: PdfDocument,
    val pageIndex: Int,
    val bitmapWidth: Int,
    val bitmapHeight: Int,
    val renderText: Boolean = true,
)

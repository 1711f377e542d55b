package com.pspdfkit.internal.utilities

import android.graphics.RectF
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.model.PdfRect

/** Every document of the library is an [InternalPdfDocument]; anything else fails with a ClassCastException. */
fun PdfDocument.asInternalDocument(): InternalPdfDocument = this as InternalPdfDocument

/** A copy of the rectangle, read as PDF coordinates. */
fun RectF.toPdfRect(): PdfRect = PdfRect(this)

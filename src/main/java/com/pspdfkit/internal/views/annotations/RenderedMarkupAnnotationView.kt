package com.pspdfkit.internal.views.annotations

import android.content.Context
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument

/** Shows a text markup annotation (highlight, underline, strikeout, squiggly) as the document draws it. */
class RenderedMarkupAnnotationView(context: Context, configuration: PdfConfiguration, document: PdfDocument) :
    RenderedAnnotationView(context, configuration, document)

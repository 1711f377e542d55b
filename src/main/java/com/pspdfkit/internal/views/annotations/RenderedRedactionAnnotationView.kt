package com.pspdfkit.internal.views.annotations

import android.content.Context
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.PdfFragment

/** Shows a redaction annotation as the document of [pdfFragment] draws it. */
class RenderedRedactionAnnotationView(context: Context, configuration: PdfConfiguration, pdfFragment: PdfFragment) :
    RenderedAnnotationView(context, configuration, requireNotNull(pdfFragment.document))

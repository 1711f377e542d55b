package com.pspdfkit.ui.drawable

/** Supplies drawables that are shown over the pages; the bookmark list hands them to its thumbnails. */
abstract class PdfDrawableProvider

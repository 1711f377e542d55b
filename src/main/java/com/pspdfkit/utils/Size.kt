package com.pspdfkit.utils

/** A width and height in PDF points (or pixels, where the caller says so). */
data class Size(
    @JvmField val width: Float,
    @JvmField val height: Float,
)

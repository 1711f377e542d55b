package com.pspdfkit.internal.ui.dialog.signatures

/** How a signature was drawn: the pressure and time of each point, line by line, and whether a stylus drew it. */
internal class SignatureUiData(
    val pressures: List<List<Float>>,
    val timestamps: List<List<Long>>,
    val isStylus: Boolean,
)

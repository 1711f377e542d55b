/*
 * Each flag's ordinal is its bit position (1 << ordinal) in the stored flags value, so the order
 * of entries must stay as it is.
 */
package com.pspdfkit.annotations

/** The annotation flags of the PDF format, in the order of their bits (INVISIBLE is bit 1). */
enum class AnnotationFlags {
    INVISIBLE,
    HIDDEN,
    PRINT,
    NOZOOM,
    NOROTATE,
    NOVIEW,
    READONLY,
    LOCKED,
    TOGGLENOVIEW,
    LOCKEDCONTENTS,
}

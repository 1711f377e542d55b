/*
 * Lists the ten shapes that either end of a line annotation can take, with NONE for a plain end.
 */
package com.pspdfkit.annotations

/** The shapes that can end a line, as the PDF format names them. */
enum class LineEndType {
    NONE,
    SQUARE,
    CIRCLE,
    DIAMOND,
    OPEN_ARROW,
    CLOSED_ARROW,
    BUTT,
    REVERSE_OPEN_ARROW,
    REVERSE_CLOSED_ARROW,
    SLASH,
}

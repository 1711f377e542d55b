/*
 * Each model's type and the filter for type queries. The provider builds models for only some
 * kinds, so the others never appear in its lists.
 */
package com.pspdfkit.annotations

/** The kinds of PDF annotation, one per annotation subtype of the PDF format. */
enum class AnnotationType {
    NONE,
    NOTE,
    HIGHLIGHT,
    STRIKEOUT,
    UNDERLINE,
    SQUIGGLY,
    FREETEXT,
    INK,
    SQUARE,
    CIRCLE,
    LINE,
    POLYGON,
    POLYLINE,
    STAMP,
    FILE,
    SOUND,
    LINK,
    WIDGET,
    REDACT,
}

/*
 * Lets callers tell handlers apart by pageModeHandlerType; the sound and stamp tap handlers return
 * SOUND_ANNOTATIONS and STAMP_ANNOTATIONS.
 */
package com.pspdfkit.internal.views.page.handler

/** What a [PageModeHandler] does on the page, one for each annotation creation tool that has one. */
internal enum class PageModeHandlerType {
    HIGHLIGHT_ANNOTATIONS,
    UNDERLINE_ANNOTATIONS,
    STRIKEOUT_ANNOTATIONS,
    SQUIGGLY_ANNOTATIONS,
    REDACTION_ANNOTATION,
    ERASER,
    STAMP_ANNOTATIONS,
    SOUND_ANNOTATIONS,
}

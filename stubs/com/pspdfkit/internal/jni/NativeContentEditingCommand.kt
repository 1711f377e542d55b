// Stand-in for the native PDF engine's list of content-editing commands (see NativeContentEditor).
package com.pspdfkit.internal.jni

/** The content-editing commands that [NativeContentEditor.execute] answers. Each takes and gives JSON. */
enum class NativeContentEditingCommand {
    /** `{}` → the font faces text can be set in. */
    AVAILABLE_FACES,

    /** `{pageIndex}` → the text blocks of a page, as they stand in the editor. */
    GET_TEXT_BLOCKS,

    /** `{pageIndex}` → the paragraphs found in the page's text, each as a new text block. */
    DETECT_PARAGRAPHS,

    /** `{textBlockId, externalControlState, anchorCluster?, anchorRange?}` → the block laid out again. */
    LAYOUT,

    /** `{textBlockId, externalControlState, text, cursor?, range?}` → the block with the text put in at the cursor, or
     * in place of the range of its text. */
    INSERT_TEXT,

    /** `{textBlockId, externalControlState, contentRef{textBlockId, version, range?}, cursor?}` → the block with the
     * referred text put in at the cursor (or, without a cursor, in place of its text). */
    INSERT_CONTENT_REF,

    /** `{textBlockId, pageWidth, pageHeight, matrix}` → `{id, left, top, width, height}`: the block drawn through the
     * page-to-view matrix, its pixels in the result's [NativeContentEditingResult.pixels]. */
    RENDER_TEXT_BLOCK,
}

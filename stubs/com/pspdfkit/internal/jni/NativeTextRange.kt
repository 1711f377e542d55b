// Stand-in for the native engine's text range (JNI class of the engine): a run of characters on a page, here filled
// from Apache PDFBox's text extraction.
package com.pspdfkit.internal.jni

import android.graphics.RectF

/**
 * [length] characters from [index] of a page's text. [rects] holds one box per character, [markupRects] one box per
 * line of the range. Boxes are in PDF points, origin bottom-left, with top > bottom.
 */
class NativeTextRange(
    val index: Int,
    val length: Int,
    val rects: ArrayList<RectF>,
    val markupRects: ArrayList<RectF>,
)

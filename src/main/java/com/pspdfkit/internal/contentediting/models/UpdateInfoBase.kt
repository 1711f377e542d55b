package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size

abstract class UpdateInfoBase {
    /**
     * Returns a rect (in PSPDFKit coordinate system), which bounds the paragraph and
     * takes into consideration max width as defined in [TextBlockStateBase].
     */
    @Transient
    val pageRect: PageRect = PageRect()

    var marginCorrectionForTextBlockPosition = 0f
        private set

    abstract val contentRect: ContentRect

    abstract val text: String

    @Transient
    open val maxCharWidth: Float = 0f

    /**
     * Calculates the page coordinates taking the [TextBlockStateBase] into consideration.
     */
    fun calculatePageRectFromInstantJsonCoordinates(pageSize: Size, state: TextBlockStateBase) {
        // The bottom is the negative height, so once offset by the flipped anchor the rect extends
        // downward from its top edge.
        pageRect.set(0f, 0f, MathUtils.max(maxCharWidth, state.maxWidth ?: contentRect.size.x), -contentRect.size.y)

        val xOffsetWithoutAlignmentCorrection = state.anchor.x + contentRect.offset.x

        // If maxWidth is defined and wider than the content, adjust margin to account for the alignment.
        state.maxWidth?.takeIf { it > contentRect.size.x }?.let { maxWidth ->
            marginCorrectionForTextBlockPosition = when (state.alignment) {
                // This cancels the content offset so the left edge lands at anchor minus half
                // maxWidth. For example, anchor 100, maxWidth 200 and offset 10 give a correction
                // of -110 and a final x of 0.
                Alignment.CENTER -> state.anchor.x - (maxWidth / 2f) - xOffsetWithoutAlignmentCorrection
                // End alignment puts the left edge maxWidth before the anchor.
                Alignment.END -> state.anchor.x - maxWidth - xOffsetWithoutAlignmentCorrection
                else -> state.anchor.x - xOffsetWithoutAlignmentCorrection
            }
        }

        // Offset pageRect with original offset and alignment correction.
        pageRect.pageRect.offset(
            xOffsetWithoutAlignmentCorrection + marginCorrectionForTextBlockPosition,
            (pageSize.height - state.anchor.y - contentRect.offset.y)
        )
    }
}

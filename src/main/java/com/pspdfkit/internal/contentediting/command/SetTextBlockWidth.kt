package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlin.math.max

/**
 * A command that sets the width of the text block.
 *
 *
 * @param textBlock The text block of which the internal state would be modified.
 * @param pageSize The page size passed on to the layout.
 * @param newWidth The new text block width.
 */
internal class SetTextBlockWidth(textBlock: TextBlock, pageSize: Size?, val newWidth: Float?) :
    Layout(textBlock, pageSize, null, null, textBlock.getModifiedExternalControlState(width = newWidth)) {
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // The width is never below the result's widest character. A null newWidth counts as 0, so
        // null with maxCharWidth 12 gives 12.
        textBlock.state.maxWidth = max(newWidth ?: 0f, result.maxCharWidth)
        super.onResultConverted(result, nativeResult)
    }
}

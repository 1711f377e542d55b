package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

/**
 *  A command that sets the line spacing factor of the text block.
 *
 *
 *  @param textBlock The text block of which the internal state would be modified.
 *  @param pageSize The page size passed on to the layout.
 *  @param newFactor The new line spacing factor.
 */
internal class SetTextBlockLineSpacingFactor(textBlock: TextBlock, pageSize: Size?, val newFactor: Float?) :
    Layout(textBlock, pageSize, null, null, textBlock.getModifiedExternalControlState(lineSpacingFactor = newFactor)) {
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // The state is set before super runs. A null factor is stored as null, matching what was
        // passed to getModifiedExternalControlState.
        textBlock.state.lineSpacingFactor = newFactor
        super.onResultConverted(result, nativeResult)
    }
}

package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

/**
 *  A command that sets the alignment of the text block.
 *
 *
 *  @param textBlock The text block of which the internal state would be modified.
 *  @param pageSize The page size passed on to the layout.
 *  @param newAlignment The new alignment.
 */
internal class SetTextBlockAlignment(textBlock: TextBlock, pageSize: Size?, val newAlignment: Alignment) :
    Layout(textBlock, pageSize, null, null, textBlock.getModifiedExternalControlState(newAlignment = newAlignment)) {
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // When we are changing text blocks alignment we need to change the anchor as well.
        var x = textBlock.state.anchor.x
        // The old alignment must be read before state.alignment is overwritten below, because the
        // anchor shift depends on both the old and new alignment.
        val alignment = textBlock.state.alignment
        val width = textBlock.pageRect.pageRect.width()
        // The anchor moves by half or the full width. For example, with width 200, END to CENTER
        // gives x - 100 and END to BEGIN gives x - 200. JUSTIFIED moves like BEGIN.
        when (alignment) {
            Alignment.CENTER -> when (newAlignment) {
                Alignment.BEGIN, Alignment.JUSTIFIED -> x -= width / 2
                Alignment.END -> x += width / 2
                else -> {}
            }
            Alignment.BEGIN, Alignment.JUSTIFIED -> when (newAlignment) {
                Alignment.CENTER -> x += width / 2
                Alignment.END -> x += width
                else -> {}
            }
            Alignment.END -> when (newAlignment) {
                Alignment.BEGIN, Alignment.JUSTIFIED -> x -= width
                Alignment.CENTER -> x -= width / 2
                else -> {}
            }
        }
        if (x != textBlock.state.anchor.x) {
            // adjust anchor
            textBlock.state.anchor = Vec2(x, textBlock.state.anchor.y)
        }

        // update the text block state with new alignment.
        textBlock.state.alignment = newAlignment
        // Called only after the anchor and alignment are stored on the state.
        super.onResultConverted(result, nativeResult)
    }
}

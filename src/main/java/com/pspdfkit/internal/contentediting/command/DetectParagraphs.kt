/*
 * Sends the native DETECT_PARAGRAPHS command in place of GetTextBlocks' own, keeping the same page
 * index, page size and everything else it inherits.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size

internal class DetectParagraphs(pageIndex: Int, pageSize: Size) :
    GetTextBlocks(pageIndex, pageSize) {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.DETECT_PARAGRAPHS
}

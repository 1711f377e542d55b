/*
 * Reruns the text block layout with a new anchor cluster and range but no page size, then
 * refreshes the block's style from the converted result.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult

/**
 *  A command that sets the editor selection.
 */
internal class SetSelection(textBlock: TextBlock, anchorCluster: Int?, anchorRange: ClusterRange?) : Layout(textBlock, null, anchorCluster, anchorRange) {
    /**
     * Unlike the other layout commands, this override does not call the superclass handler, so the
     * style update below is the only effect of the result.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        textBlock.updateStyle(result)
    }
}

/*
 * Records a text block's id, version and control state so that an undo step can refer back to that
 * moment.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import java.util.UUID

/** A text block as it stood at one moment: the engine's version of its text and the control state it had. */
internal class TextBlockUndoData(
    val textBlockId: UUID,
    val version: Int,
    val externalControlState: ExternalControlState,
)

/**
 * Reads the three values from this block at call time.
 */
internal fun TextBlock.getUndoData() = TextBlockUndoData(id, version, externalControlState)

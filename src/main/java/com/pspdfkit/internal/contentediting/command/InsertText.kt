/*
 * Builds the engine's command that inserts or replaces text in one text block. The input carries
 * the block's id, its control state at construction time, the text, and an optional cursor or
 * range. The inherited result handling decodes the engine's UpdateInfo, which the controller hands
 * back.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Puts [text] into a text block in place of [range] (empty [text]: deletes it), else at [cursor], else at its end. */
internal class InsertText(
    textBlock: TextBlock,
    pageSize: Size,
    text: String,
    cursor: Int? = null,
    range: ClusterRange? = null,
) : ContentEditingCommandReturningUpdateInfo<InsertText.Input>(textBlock, pageSize) {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.INSERT_TEXT

    /**
     * The control state is read from the block once, here, so any change to the block's state
     * after construction does not reach this command.
     */
    override val inputParameters: Input = Input(textBlock.id, textBlock.externalControlState, text, cursor, range)

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val text: String,
        val cursor: Int? = null,
        val range: ClusterRange? = null,
    )
}

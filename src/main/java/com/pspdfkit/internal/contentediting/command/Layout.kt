/*
 * Asks the engine to lay a text block out again and to place the selection at a cluster or over a
 * range. By default it sends the block's current control state. Passing another state, for example
 * one from getModifiedExternalControlState, tries a change without touching the block's own state.
 * Unlike InsertText, the page size may be null here.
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

/**
 * Lays a text block out again under the given control state, with the selection at [anchorCluster] or over
 * [anchorRange].
 */
internal open class Layout(
    textBlock: TextBlock,
    pageSize: Size?,
    anchorCluster: Int?,
    anchorRange: ClusterRange?,
    externalControlState: ExternalControlState = textBlock.externalControlState,
) : ContentEditingCommandReturningUpdateInfo<Layout.Input>(textBlock, pageSize) {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.LAYOUT

    /**
     * Built at construction, so the control state and selection sent are those given at that
     * moment.
     */
    override val inputParameters: Input = Input(textBlock.id, externalControlState, anchorCluster, anchorRange)

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val anchorCluster: Int? = null,
        val anchorRange: ClusterRange? = null,
    )
}

/*
 * Builds the native INSERT_CONTENT_REF command, which places a reference to a source text block's
 * content into a destination text block. The constructor folds the destination block's id and
 * control state, the source block id, version, optional cluster range and optional cursor into one
 * serializable Input. That Input is paired with its generated serializer. The base class receives
 * the destination block and page size.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * cursor and range default to null, so callers may leave them out; they are passed through as
 * given with no checks here.
 */
internal class InsertContentRef(
    destTextBlock: TextBlock,
    pageSize: Size,
    cursor: Int? = null,
    srcTextBlockId: UUID,
    version: Int,
    range: ClusterRange? = null
) : ContentEditingCommandReturningUpdateInfo<InsertContentRef.Input>(destTextBlock, pageSize) {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.INSERT_CONTENT_REF

    /**
     * Built once at construction, so it captures the destination block's id and control state as
     * they were then. The content reference names the source block, version and optional range.
     */
    override val inputParameters: Input = Input(
        destTextBlock.id,
        destTextBlock.externalControlState,
        ContentRef(textBlockId = srcTextBlockId, version = version, range = range),
        cursor = cursor
    )

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * The property names become the serialized keys. The UUID goes through UUIDSerializer because
     * kotlinx.serialization has no built-in serializer for java.util.UUID.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,

        val externalControlState: ExternalControlState,
        val contentRef: ContentRef,
        val cursor: Int? = null
    )
}

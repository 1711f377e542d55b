/*
 * Queries a page's text blocks from the engine. Decoding through the command itself keeps only
 * each block's id. getFullResultConverter instead decodes the same JSON answer into private Entry
 * records and builds full TextBlock objects, whose bounds are computed with the given page size.
 * The shared Json skips unknown keys, so the one answer serves both readers.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.ContentEditingResultConverter
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Queries the text blocks of a page. Its own result holds their essentials only; [getFullResultConverter] reads the
 * same answer into whole [TextBlock]s.
 */
internal open class GetTextBlocks(pageIndex: Int, pageSize: Size) : ContentEditingCommand<GetTextBlocks.Input, List<TextBlockEssentials>>() {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.GET_TEXT_BLOCKS

    /**
     * The engine needs only the page index; the page size matters only when whole blocks are
     * built.
     */
    override val inputParameters: Input = Input(pageIndex)

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    /**
     * Each entry's state and update info are skipped here by ignoreUnknownKeys, leaving just the
     * id.
     */
    override val resultDeserializer: KSerializer<List<TextBlockEssentials>> = ListSerializer(TextBlockEssentials.serializer())

    @Serializable
    class Input(val pageIndex: Int)

    /**
     * One block as the engine answers it in full; it is private because only the full converter
     * reads it.
     */
    @Serializable
    private class Entry(
        @Serializable(with = UUIDSerializer::class)
        val id: UUID,
        val externalControlState: ExternalControlState,
        val updateInfo: UpdateInfo,
    )

    companion object {
        // A null JSON answer fails in requireNotNull with an IllegalArgumentException carrying the
        // engine's error message, not with the PSPDFKitException that convertJSONResult throws.
        // Each TextBlock built here computes its page rect from pageSize in its init.
        fun getFullResultConverter(pageSize: Size) = ContentEditingResultConverter { nativeResult ->
            ContentEditingCommand.contentEditingJson
                .decodeFromString(ListSerializer(Entry.serializer()), requireNotNull(nativeResult.jsonResult) { nativeResult.errorMessage.toString() })
                .map { TextBlock(it.id, it.externalControlState, it.updateInfo, pageSize) }
        }
    }
}

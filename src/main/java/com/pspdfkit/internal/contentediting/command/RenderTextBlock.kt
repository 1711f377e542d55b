/*
 * Asks the engine to draw a text block into pixels for the view. The input holds the block id, the
 * page size and the nine values of the page-to-view matrix. The engine answers with JSON giving
 * the block's placement and size, plus a separate pixel array. onResultConverted turns those
 * pixels into the result's ARGB_8888 bitmap.
 */
package com.pspdfkit.internal.contentediting.command

import android.graphics.Bitmap
import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Draws a text block as the page-to-view [matrix] shows it, into a bitmap of the pixels it covers. */
internal class RenderTextBlock(
    textBlock: TextBlock,
    matrix: Matrix,
    pageSize: Size,
) : ContentEditingCommand<RenderTextBlock.Input, RenderTextBlockResult>() {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.RENDER_TEXT_BLOCK

    override val inputParameters: Input =
        Input(textBlock.id, pageSize.width, pageSize.height, FloatArray(9).also { matrix.getValues(it) }.toList())

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    override val resultDeserializer: KSerializer<RenderTextBlockResult> = RenderTextBlockResult.serializer()

    override fun onResultConverted(result: RenderTextBlockResult, nativeResult: NativeContentEditingResult) {
        // A missing pixel array fails with IllegalArgumentException even when the JSON decoded
        // fine.
        val pixels = requireNotNull(nativeResult.pixels) { "The engine gave no pixels for text block ${result.id}" }
        // The array must hold at least width × height colours; a 100 × 20 result needs 2000 ints,
        // and Bitmap.createBitmap throws when the array is shorter or a side is not positive.
        result.bitmap = Bitmap.createBitmap(pixels, result.width, result.height, Bitmap.Config.ARGB_8888)
    }

    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val pageWidth: Float,
        val pageHeight: Float,
        val matrix: List<Float>,
    )
}

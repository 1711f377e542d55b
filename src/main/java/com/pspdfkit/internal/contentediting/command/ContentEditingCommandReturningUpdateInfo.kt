package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlinx.serialization.KSerializer

/**
 * Content editing command that modifies text blocks and as the result returns [UpdateInfo].
 * This will also apply the [UpdateInfo] to the passed [TextBlock].
 */
internal abstract class ContentEditingCommandReturningUpdateInfo<InputType>(
    val textBlock: TextBlock,
    val pageSize: Size?
) : ContentEditingCommand<InputType, UpdateInfo>() {

    override val resultDeserializer: KSerializer<UpdateInfo> = UpdateInfo.serializer()

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // Writes the decoded result back into the block given at construction, so the caller's
        // TextBlock reflects the edit; pageSize is passed through even when null.
        textBlock.setNewUpdateInfo(result, pageSize)
    }
}

/*
 * Asks the native content-editing layer which font faces are available, sending no input and
 * decoding the reply as a list of face entries.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Command for calling the [NativeContentEditingCommand.AVAILABLE_FACES] command.
 */
internal class AvailableFaces : ContentEditingCommand<Unit, List<FaceListEntry>>() {

    override val nativeCommand = NativeContentEditingCommand.AVAILABLE_FACES

    /**
     * The command takes no parameters, so its input is Unit.
     */
    override val inputParameters = Unit

    override val inputSerializer: SerializationStrategy<Unit> = inputParameters.serializer()

    /**
     * Each element of the returned list is decoded with the FaceListEntry serializer.
     */
    override val resultDeserializer: DeserializationStrategy<List<FaceListEntry>> = ListSerializer(FaceListEntry.serializer())
}

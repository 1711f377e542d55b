package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import rk.g_2
import sk.a_2

/**
 * Command for calling the [NativeContentEditingCommand.AVAILABLE_FACES] command.
 */
internal class AvailableFaces : ContentEditingCommand<Unit, List<FaceListEntry>>() {

    override val nativeCommand = NativeContentEditingCommand.AVAILABLE_FACES

    override val inputParameters = Unit

    /**
     * Declared after inputParameters because properties initialize top to bottom; if reordered,
     * this would read it before it is set.
     */
    override val inputSerializer: g_2<Unit> = a_2.E(inputParameters)

    override val resultDeserializer: rk.a_2<List<FaceListEntry>> = a_2.g(FaceListEntry.serializer())
}

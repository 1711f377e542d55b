/*
 * Defines how a content-editing command travels to the engine and back. execute encodes the
 * command's input with its input serializer and passes it, with the command id, to the native
 * editor. It then decodes the JSON answer with the result deserializer and lets a subclass add to
 * the decoded value in onResultConverted. Finally it returns the value together with the raw
 * native answer. All commands share one Json instance.
 */
package com.pspdfkit.internal.contentediting

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** Turns the engine's answer to a content-editing command into the result it stands for. */
internal fun interface ContentEditingResultConverter<ResultType> {
    /**
     * Kept as a separate interface so that another decoder, such as the one from
     * GetTextBlocks.getFullResultConverter, can read the same native answer differently.
     */
    fun convertJSONResult(nativeResult: NativeContentEditingResult): ResultType
}

/**
 * A command of the engine's content editor: its input goes to the engine as JSON, and the JSON answer is decoded
 * into the result.
 */
internal abstract class ContentEditingCommand<InputType, ResultType> : ContentEditingResultConverter<ResultType> {
    abstract val nativeCommand: NativeContentEditingCommand
    abstract val inputParameters: InputType
    abstract val inputSerializer: SerializationStrategy<InputType>
    abstract val resultDeserializer: DeserializationStrategy<ResultType>

    /** Called with each decoded result before it is handed back. */
    open fun onResultConverted(result: ResultType, nativeResult: NativeContentEditingResult) = Unit

    /**
     * A null JSON answer counts as failure, and the engine's error message becomes the exception
     * message.
     */
    override fun convertJSONResult(nativeResult: NativeContentEditingResult): ResultType {
        val json = nativeResult.jsonResult ?: throw PSPDFKitException(nativeResult.errorMessage)
        return contentEditingJson.decodeFromString(resultDeserializer, json)
    }

    /** Runs the command in [editor]; throws [PSPDFKitException] when the engine answers with an error. */
    fun execute(editor: NativeContentEditor): ContentEditingResult<ResultType> {
        val nativeResult = editor.execute(nativeCommand, contentEditingJson.encodeToString(inputSerializer, inputParameters))
        val result = convertJSONResult(nativeResult)
        // The hook runs only after decoding succeeds, so a subclass can rely on the decoded
        // fields, such as a render's width and height.
        onResultConverted(result, nativeResult)
        return ContentEditingResult(result, nativeResult)
    }

    companion object {
        /**
         * ignoreUnknownKeys lets the engine's answers carry fields that the models do not declare;
         * without it, decoding would throw, for example, when TextBlockEssentials reads entries
         * that also hold state and update info.
         */
        internal val contentEditingJson = Json { ignoreUnknownKeys = true }
    }
}

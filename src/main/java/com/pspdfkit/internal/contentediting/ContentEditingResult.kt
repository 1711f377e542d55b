package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingResult

/** A command's decoded result, with the engine's answer it came from. */
internal class ContentEditingResult<T>(
    val convertedJSONResult: T,
    val nativeResult: NativeContentEditingResult,
)

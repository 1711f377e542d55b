/*
 * Parses a native content-editing result into text blocks keyed by block id and makes them the
 * handler's textBlocks, with modifiedTextBlocks laid over them. A parse failure is only logged, so
 * textBlocks keeps its old value.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun ContentEditingModeHandler.parseTextBlockDetails(
    pageSize: Size,
    nativeContentEditingResult: NativeContentEditingResult,
) {
    // The JSON conversion runs on Dispatchers.IO through flowOn, while collect, which writes
    // textBlocks, runs in the caller's context.
    flow {
        emit(
            GetTextBlocks.getFullResultConverter(pageSize)
                .convertJSONResult(nativeContentEditingResult)
                .associateByTo(HashMap<UUID, TextBlock>()) { it.id },
        )
    }
        .flowOn(Dispatchers.IO)
        .catch { e ->
            PdfLog.e("PSPDF.ContEditModeHand", "parseTextBlockDetails($pageIndex)", e)
        }
        .collect { parsedTextBlocks ->
            textBlocks = parsedTextBlocks + modifiedTextBlocks
        }
}

/*
 * Passes a finished essentials query to onTextBlockEssentialsQueried, giving it both the converted
 * list and the raw native result it came from.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials

internal fun ContentEditingModeHandler.onTextBlockEssentialsResult(result: ContentEditingResult<List<TextBlockEssentials>>) {
    onTextBlockEssentialsQueried(result.convertedJSONResult, result.nativeResult)
}

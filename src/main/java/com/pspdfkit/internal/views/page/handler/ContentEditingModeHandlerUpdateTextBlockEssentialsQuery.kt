/*
 * Returns a cold flow: nothing runs until it is collected, and each collection asks the controller
 * again to detect paragraph essentials for this page.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun ContentEditingModeHandler.queryTextBlockEssentials(): Flow<ContentEditingResult<List<TextBlockEssentials>>> {
    return flow { emit(controller.detectTextParagraphsEssentials(pageIndex)) }
}

/*
 * Immutable selection snapshot; every TextSelector call is delegated to the given selector, so
 * many snapshots can share it.
 */
package com.pspdfkit.compose.state

import com.pspdfkit.compose.provider.DocumentTextProvider

internal class TextSelectionStateImpl(
    override val selection: DocumentTextProvider.TextRange? = null,
    override val draggedHandle: TextSelectionState.DragHandle = TextSelectionState.DragHandle.NONE,
    selector: TextSelector
) : TextSelectionState,
    TextSelector by selector

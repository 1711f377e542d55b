/*
 * Holds a text block's mutable editor state together with the engine's latest UpdateInfo. The
 * editor changes state, and externalControlState is rebuilt from it on each read, so commands send
 * the current values. setNewUpdateInfo is the only way updateInfo and style change, both in init
 * and after each command. It computes the page rect from the engine's coordinates when a page size
 * is known, and otherwise keeps the previous bounds.
 */
package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size
import java.util.UUID

/** A text block of a page as the engine's content editor keeps it, with the state the editor sets. */
internal class TextBlock(
    val id: UUID,
    externalControlState: ExternalControlState,
    updateInfo: UpdateInfo,
    pageSize: Size?,
) {
    /**
     * A mutable copy of the initial control state; later changes to it do not reach the
     * ExternalControlState passed in.
     */
    val state = TextBlockState(externalControlState)

    var updateInfo: UpdateInfo = updateInfo
        private set

    /** The style of the text at the selection, as last reported. */
    var style: TextStyle? = null
        private set

    /** The block's bounds in PDF coordinates. */
    val pageRect: PageRect get() = updateInfo.pageRect

    val version: Int get() = updateInfo.version

    /**
     * Builds a new object on every read, so a copy held elsewhere does not follow later changes to
     * state.
     */
    val externalControlState: ExternalControlState
        get() = ExternalControlState(state.anchor, state.maxWidth, state.alignment, state.lineSpacingFactor)

    init {
        // updateInfo is already assigned by its initializer above, so with a null page size the
        // bounds are copied from the same info onto itself and stay as decoded.
        setNewUpdateInfo(updateInfo, pageSize)
    }

    /** The control state with the given changes; the block's own state changes only once the engine took them. */
    fun getModifiedExternalControlState(
        newAlignment: Alignment? = null,
        lineSpacingFactor: Float? = state.lineSpacingFactor,
        width: Float? = state.maxWidth,
    ): ExternalControlState = externalControlState.copy(
        alignment = newAlignment ?: state.alignment,
        lineSpacingFactor = lineSpacingFactor,
        maxWidth = width,
    )

    /** Takes the engine's new account of the block; without a page size the bounds stay where they were. */
    fun setNewUpdateInfo(updateInfo: UpdateInfo, pageSize: Size?) {
        if (pageSize != null) {
            // The new info computes its own page rect from the page size and the block's state, so
            // state must already hold the values the engine laid out by.
            updateInfo.calculatePageRectFromInstantJsonCoordinates(pageSize, state)
        } else {
            // The new info takes the bounds of the info it replaces; this must happen before the
            // assignment below, which drops the old one.
            updateInfo.pageRect.pageRect.set(this.updateInfo.pageRect.pageRect)
        }
        this.updateInfo = updateInfo
        updateStyle(updateInfo)
    }

    fun updateStyle(updateInfo: UpdateInfo) {
        // Replaced even when the report has no style, so an UpdateInfo without a style clears it.
        style = updateInfo.style
    }
}

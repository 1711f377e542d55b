/*
 * Splits a text block's layout state into a read-only base and an internal mutable holder.
 * TextBlockState adds the line spacing factor and can be built from an ExternalControlState;
 * TextBlock turns it back into one.
 */
package com.pspdfkit.internal.contentediting.models

/** Where a text block is anchored, how wide it may grow and how its lines align. */
public abstract class TextBlockStateBase {
    public abstract val maxWidth: Float?
    public abstract val anchor: Vec2
    internal abstract val alignment: Alignment
}

internal class TextBlockState(
    override var anchor: Vec2,
    override var maxWidth: Float?,
    override var alignment: Alignment,
    var lineSpacingFactor: Float?,
) : TextBlockStateBase() {
    constructor(state: ExternalControlState) : this(state.anchor, state.maxWidth, state.alignment, state.lineSpacingFactor)
}

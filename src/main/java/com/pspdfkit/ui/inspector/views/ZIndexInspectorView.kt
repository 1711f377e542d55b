/*
 * Offers four equally wide move buttons, one per ZIndexMove, and each reports its move to onMove.
 * The owner enables or disables them in pairs through setButtonsEnabled.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** The buttons that move an annotation in the order of its page: to the front, forward, backward, to the back. */
class ZIndexInspectorView(
    context: Context,
    private val onMove: (ZIndexMove) -> Unit,
) : LinearLayout(context), PropertyInspectorView {

    /** Where a move takes the annotation on its page. */
    enum class ZIndexMove { TO_FRONT, FORWARD, BACKWARD, TO_BACK }

    override val view: View get() = this

    /**
     * associateWith keeps the order of entries, so the buttons are added left to right as
     * TO_FRONT, FORWARD, BACKWARD, TO_BACK.
     */
    private val buttons = ZIndexMove.entries.associateWith { move ->
        Button(context).apply {
            // The label is taken by ordinal, so SYMBOLS must hold one entry per move, in enum
            // order.
            text = SYMBOLS[move.ordinal]
            setOnClickListener { onMove(move) }
        }
    }

    init {
        orientation = HORIZONTAL
        buttons.values.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }

    /**
     * getValue cannot fail here, because every enum entry has a button.
     */
    fun getButton(move: ZIndexMove): Button = buttons.getValue(move)

    /** Front and forward are offered below the top of the page, backward and back above its bottom. */
    fun setButtonsEnabled(canMoveForward: Boolean, canMoveBackward: Boolean) {
        buttons.getValue(ZIndexMove.TO_FRONT).isEnabled = canMoveForward
        buttons.getValue(ZIndexMove.FORWARD).isEnabled = canMoveForward
        buttons.getValue(ZIndexMove.BACKWARD).isEnabled = canMoveBackward
        buttons.getValue(ZIndexMove.TO_BACK).isEnabled = canMoveBackward
    }

    private companion object {
        val SYMBOLS = arrayOf("\u21c8", "\u2191", "\u2193", "\u21ca")
    }
}

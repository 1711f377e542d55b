/*
 * A text view drawn as a toggle chip whose colours follow its selected state. The constructor sets
 * centred text, padding and a rounded GradientDrawable background. Each selection change repaints
 * the fill, border and text from two resource colours, swapping them while the chip is selected.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils

/** A rounded toggle chip: filled in the main colour while selected, outlined otherwise. */
internal class SaveSignatureChip(context: Context) : AppCompatTextView(context) {

    private val chipBackground = GradientDrawable().apply { cornerRadius = ViewUtils.dpToPx(context, CORNER_RADIUS_DP) }

    init {
        gravity = Gravity.CENTER
        val horizontal = ViewUtils.dpToPx(context, HORIZONTAL_PADDING_DP)
        val vertical = ViewUtils.dpToPx(context, VERTICAL_PADDING_DP)
        setPadding(horizontal, vertical, horizontal, vertical)
        background = chipBackground
        updateColors()
    }

    /**
     * Calls the base first, so isSelected already holds the new value when updateColors reads it.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateColors()
    }

    private fun updateColors() {
        // Called from the super constructor before the drawable exists.
        @Suppress("SENSELESS_COMPARISON")
        if (chipBackground == null) return
        val main = ContextCompat.getColor(context, R.color.pspdf__color)
        val white = ContextCompat.getColor(context, R.color.pspdf__color_white)
        chipBackground.setColor(if (isSelected) main else white)
        // The 1 dp border is always in the main colour, so an unselected chip appears as an
        // outline on white.
        chipBackground.setStroke(ViewUtils.dpToPx(context, 1), main)
        setTextColor(if (isSelected) white else main)
    }

    private companion object {
        const val CORNER_RADIUS_DP = 16f
        const val HORIZONTAL_PADDING_DP = 12
        const val VERTICAL_PADDING_DP = 6
    }
}

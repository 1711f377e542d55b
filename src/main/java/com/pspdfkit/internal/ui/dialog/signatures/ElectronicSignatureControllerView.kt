/*
 * Builds one ColorButton for each of the three SignatureColorOptions, marks the picked one through
 * View selection, and passes its colour to the listener given to setListener. initColorButtons
 * fills the button list, so setCurrentlySelectedColor does nothing before it has run.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.signatures.SignatureColorOptions

/** A row or column of round buttons, one per ink colour; the picked one is ringed and reported. */
@SuppressLint("ViewConstructor")
internal class ElectronicSignatureControllerView(context: Context) : LinearLayout(context) {

    enum class Orientation { HORIZONTAL, VERTICAL }

    private var listener: ((Int) -> Unit)? = null

    private val buttons = ArrayList<ColorButton>()

    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun initColorButtons(colorOptions: SignatureColorOptions) {
        removeAllViews()
        // Clearing first means a repeat call replaces the buttons instead of adding three more.
        buttons.clear()
        val size = ViewUtils.dpToPx(context, BUTTON_SIZE_DP)
        val margin = ViewUtils.dpToPx(context, BUTTON_MARGIN_DP)
        listOf(colorOptions.option1(context), colorOptions.option2(context), colorOptions.option3(context)).forEach { color ->
            val button = ColorButton(context, color)
            button.setOnClickListener {
                // The ring moves before the listener hears of the colour.
                setCurrentlySelectedColor(color)
                listener?.invoke(color)
            }
            buttons += button
            addView(button, LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
        }
        // The first option starts out selected.
        setCurrentlySelectedColor(buttons.first().color)
    }

    fun setOrientation(orientation: Orientation) {
        setOrientation(if (orientation == Orientation.HORIZONTAL) HORIZONTAL else VERTICAL)
    }

    fun setCurrentlySelectedColor(@ColorInt color: Int) {
        // Every button with an equal colour is selected, and an unknown colour leaves none
        // selected; setSelected redraws each button.
        buttons.forEach { it.isSelected = it.color == color }
    }

    private class ColorButton(context: Context, @ColorInt val color: Int) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val ringWidth = ViewUtils.dpToPx(context, RING_WIDTH_DP)

        override fun onDraw(canvas: Canvas) {
            // When selected, draws a white disc and then the colour ringWidth smaller on top,
            // which leaves a white ring. For a button 64 px wide (radius 32) and a 6 px ring, the
            // colour disc has radius 26.
            val radius = minOf(width, height) / 2f
            if (isSelected) {
                paint.color = Color.WHITE
                canvas.drawCircle(width / 2f, height / 2f, radius, paint)
            }
            paint.color = color
            canvas.drawCircle(width / 2f, height / 2f, if (isSelected) radius - ringWidth else radius, paint)
        }
    }

    private companion object {
        const val BUTTON_SIZE_DP = 32
        const val BUTTON_MARGIN_DP = 8
        const val RING_WIDTH_DP = 3f
    }
}

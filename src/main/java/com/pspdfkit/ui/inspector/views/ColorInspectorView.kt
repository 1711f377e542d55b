/*
 * Builds one round swatch per colour in a horizontal row. Tapping a swatch moves the selected
 * state to that swatch alone and reports its colour.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A row of [colors]; the one tapped goes to [onColorPicked] and is shown as picked. */
class ColorInspectorView(
    context: Context,
    colors: List<Int>,
    selectedColor: Int,
    private val onColorPicked: (Int) -> Unit,
) : LinearLayout(context), PropertyInspectorView {

    override val view: View get() = this

    init {
        orientation = HORIZONTAL
        // Swatches are 32 dp squares, so the oval background draws as a circle.
        val size = ViewUtils.dpToPx(context, 32)
        colors.forEach { color ->
            addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                    setStroke(ViewUtils.dpToPx(context, 1), 0xff808080.toInt())
                }
                // Every swatch equal to selectedColor starts selected, so duplicate colours all
                // start selected.
                isSelected = color == selectedColor
                // Clears every sibling before marking the tapped swatch, so exactly one swatch is
                // selected after any tap.
                setOnClickListener { swatch ->
                    for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i) == swatch
                    onColorPicked(color)
                }
            }, LayoutParams(size, size))
        }
    }
}

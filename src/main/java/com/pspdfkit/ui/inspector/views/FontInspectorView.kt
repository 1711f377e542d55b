/*
 * Lays out one equally wide button per font, labelled with the font's name and drawn in its
 * typeface. A tap keeps only that button selected and reports the font.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** The [fonts], each named in its own typeface; the one tapped goes to [onFontPicked] and is shown as picked. */
class FontInspectorView(
    context: Context,
    fonts: List<Font>,
    selectedFontName: String,
    private val onFontPicked: (Font) -> Unit,
) : LinearLayout(context), PropertyInspectorView {

    override val view: View get() = this

    init {
        orientation = HORIZONTAL
        fonts.forEach { font ->
            addView(Button(context).apply {
                text = font.name
                typeface = font.defaultTypeface
                // Matching ignores case, so a selectedFontName of "helvetica" selects a font named
                // "Helvetica".
                isSelected = font.name.equals(selectedFontName, ignoreCase = true)
                // Deselects every sibling first, so exactly one button is selected after a tap.
                setOnClickListener { button ->
                    for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i) == button
                    onFontPicked(font)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}

/*
 * Pairs a seek bar bounded by range with a label that echoes its value. Every progress change
 * updates the label and calls onValuePicked, whether the change came from the user or from code.
 */
package com.pspdfkit.ui.inspector.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A whole number in [range], picked with a slider; each change goes to [onValuePicked]. */
class SliderInspectorView(
    context: Context,
    range: IntRange,
    value: Int,
    private val onValuePicked: (Int) -> Unit,
) : LinearLayout(context), PropertyInspectorView {

    override val view: View get() = this

    private val label = TextView(context).apply { text = value.toString() }

    /**
     * Public, so callers can drive the bar directly.
     */
    val seekBar: SeekBar = SeekBar(context).apply {
        min = range.first
        max = range.last
        // Clamps the starting value, so 150 in 0..100 starts the bar at 100. It is set before the
        // listener is attached, so it is not reported to onValuePicked.
        progress = value.coerceIn(range)
        setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so programmatic changes to seekBar also reach onValuePicked.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = progress.toString()
                onValuePicked(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    init {
        orientation = HORIZONTAL
        // The bar takes all the width that the label leaves over.
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(label)
    }
}

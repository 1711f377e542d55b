/*
 * Typed page of the signature dialog, built entirely in Compose. It has a text field, a colour
 * picker, a font list that previews the text in every configured font, and a row with the save
 * chip and an accept button. State lives in four mutable states that the composition reads, so
 * edits recompose the previews. Accepting trims the text, renders it in the chosen font as a glyph
 * outline path, and samples each contour into ink lines that become the Signature. There is no
 * drawing canvas, so getCanvasView returns null.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Typeface
import android.widget.RelativeLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.FontList
import com.pspdfkit.internal.ui.dialog.signatures.composables.SaveSignature
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Typed electronic signature UI: the typed text is previewed in each font of the options; accepting turns the
 * outlines of its letters, in the chosen font and colour, into ink lines.
 */
@SuppressLint("ViewConstructor")
internal class TypingElectronicSignatureLayout(context: Context, signatureOptions: ElectronicSignatureOptions) :
    ElectronicSignatureLayout(context) {

    private val typedText = mutableStateOf("")
    /**
     * Starts at the first colour of the configured colour options.
     */
    private val inkColor = mutableIntStateOf(signatureOptions.getSignatureColorOptions().option1(context))
    /**
     * Null when no fonts are configured, in which case the outline uses the default typeface.
     */
    private val selectedFont = mutableStateOf(signatureOptions.fonts.firstOrNull())
    private val isSaveChipSelected = mutableStateOf(false)

    init {
        val composeView = createComposeView(context) {
            Column(Modifier.fillMaxSize().background(colorResource(R.color.pspdf__electronic_signature_bg_color))) {
                TextField(
                    value = typedText.value,
                    onValueChange = { typedText.value = it },
                    placeholder = { Text(stringResource(R.string.pspdf__signature)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The factory runs once, so the controller is given the current colour only when
                // it is created. Its callback writes each choice back into inkColor.
                AndroidView(factory = {
                    ElectronicSignatureControllerView(it).apply {
                        setListener { color -> inkColor.intValue = color }
                        initColorButtons(signatureOptions.getSignatureColorOptions())
                        setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                        setCurrentlySelectedColor(inkColor.intValue)
                    }
                })
                // Takes the column's remaining height and redraws its previews whenever the text
                // or the colour changes.
                FontList(
                    fonts = signatureOptions.fonts,
                    onFontSelected = { selectedFont.value = it },
                    modifier = Modifier.weight(1f),
                    fontColor = inkColor.intValue,
                    typedSignature = typedText.value,
                )
                Box(Modifier.fillMaxWidth()) {
                    SaveSignature(
                        isSaveChipVisible = signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED,
                        isSaveChipSelected = isSaveChipSelected.value,
                        onSignatureSaveStateChange = { isSaveChipSelected.value = it },
                        modifier = Modifier
                            .padding(dimensionResource(R.dimen.pspdf__electronic_signature_save_signature_chip_padding))
                            .align(Alignment.CenterStart),
                    )
                    // Shown only for non-blank text, so whitespace alone never offers accept.
                    androidx.compose.animation.AnimatedVisibility(typedText.value.isNotBlank(), Modifier.align(Alignment.CenterEnd)) {
                        SignaturesFab(
                            modifier = Modifier.padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)),
                            icon = R.drawable.pspdf__ic_done,
                            tint = colorResource(R.color.pspdf__color_black),
                            backgroundColor = colorResource(R.color.pspdf__color_teal),
                            elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                            onClick = ::onAcceptSignatureClick,
                        )
                    }
                }
            }
        }
        addView(composeView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    private fun onAcceptSignatureClick() {
        // Text is trimmed before rendering. Empty text, or text with no drawable outline, creates
        // no signature.
        val text = typedText.value.trim()
        if (text.isEmpty()) return
        val lines = textToInkLines(text, selectedFont.value)
        if (lines.isEmpty()) return
        // The line width is TEXT_SIZE / LINE_WIDTH_DIVISOR, which is 96 / 32 = 3, in the same
        // pixel units as the 96 px glyph points.
        electronicSignatureLayoutListener?.onSignatureCreated(
            Signature(inkColor.intValue, TEXT_SIZE / LINE_WIDTH_DIVISOR, lines, null),
            isSaveChipSelected.value
        )
    }

    override fun getCanvasView(): SignatureCanvasView? = null

    override fun reset() {
        // Only the text is cleared; the colour, the font and the save chip keep their values.
        typedText.value = ""
    }

    private companion object {
        const val TEXT_SIZE = 96f
        const val LINE_WIDTH_DIVISOR = 32f
        /**
         * Spacing, in pixels, between sampled points along each contour.
         */
        const val POINT_DISTANCE = 2f

        /** The outlines of the letters of [text], set in [font], as lines of points a few pixels apart. */
        fun textToInkLines(text: String, font: Font?): List<List<PointF>> {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = font?.defaultTypeface ?: Typeface.DEFAULT
                textSize = TEXT_SIZE
            }
            val path = Path()
            // Text is laid out with its baseline at y = 0, so glyph points above the baseline have
            // negative y.
            paint.getTextPath(text, 0, text.length, 0f, 0f, path)
            // forceClosed is false, so each contour is measured as drawn. nextContour below moves
            // to the next contour.
            val measure = PathMeasure(path, false)
            val position = FloatArray(2)
            val lines = ArrayList<List<PointF>>()
            do {
                val length = measure.length
                // In a do-while, continue jumps to the loop condition, so an empty contour is
                // skipped and the next one is still read.
                if (length <= 0f) continue
                // There are at least two steps. A 100 px contour gets 50 steps and 51 points, from
                // distance 0 to its full length; a 3 px one gets 2 steps and 3 points.
                val steps = (length / POINT_DISTANCE).toInt().coerceAtLeast(2)
                lines += List(steps + 1) {
                    // Writes into the shared array, so a new PointF copies the values out for each
                    // point.
                    measure.getPosTan(length * it / steps, position, null)
                    PointF(position[0], position[1])
                }
            } while (measure.nextContour())
            return lines
        }
    }
}

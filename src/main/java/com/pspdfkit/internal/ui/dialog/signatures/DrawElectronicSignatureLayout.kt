/*
 * Hosts a Compose screen for drawing an electronic signature and connects it to a shared
 * DrawElectronicSignatureCanvasView. The layout listens to that canvas: drawing or restoring a
 * drawing shows the accept button once a line is long enough, and clearing the canvas hides it.
 * Compose state fields carry the button visibility and the save-chip selection into the screen.
 * When the user accepts, the drawn signature, its UI data and the chip state go to the
 * electronicSignatureLayoutListener.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DrawElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Draw electronic signature UI.
 */
@SuppressLint("ViewConstructor")
internal class DrawElectronicSignatureLayout : ElectronicSignatureLayout,
    SignatureCanvasView.Listener {

    /**
     * One canvas instance is passed to the Compose screen and also read directly when the
     * signature is accepted or the layout is reset.
     */
    private val drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(context)

    /**
     * This state is read inside setContent, so changing it recomposes the screen to show or hide
     * the accept button.
     */
    private val isAcceptSignatureFabVisible = mutableStateOf(false)

    /**
     * Written by the chip callback and read in onAcceptSignatureClick to tell the listener whether
     * to save the signature.
     */
    internal val isSaveSignatureChipSelected = mutableStateOf(false)

    /**
     * Computed once in init from the dialog width and height dimensions, so it is not recomputed
     * after later resizes.
     */
    private var hasSpaceForDialog = false

    /**
     * Every constructor runs init only after super, because init sets the view id and adds child
     * views.
     */
    constructor(context: Context, signatureOptions: ElectronicSignatureOptions) : super(context) {
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet, signatureOptions: ElectronicSignatureOptions) : super(
        context,
        attrs
    ) {
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, signatureOptions: ElectronicSignatureOptions) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, signatureOptions)
    }

    private fun init(context: Context, signatureOptions: ElectronicSignatureOptions) {
        id = R.id.pspdf__electronic_signatures_draw_signature
        hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            context.resources,
            R.dimen.pspdf__electronic_signature_dialog_width,
            R.dimen.pspdf__electronic_signature_dialog_height
        )
        drawElectronicSignatureCanvasView.enableStylusAutoDetection = signatureOptions.enableStylusOnDetection

        val composeView = createComposeView(context).apply {
            setContent {
                // The chip is shown only for SAVE_IF_SELECTED; rememberSaveable keeps its state
                // across recreation.
                val showSaveSignatureChip = rememberSaveable { mutableStateOf(signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED) }
                // This local name shadows the field, so the callback below writes the field
                // through the qualified this.
                val isSaveSignatureChipSelected = rememberSaveable { isSaveSignatureChipSelected }

                DrawElectronicSignatureScreen(
                    drawElectronicSignatureCanvasView = drawElectronicSignatureCanvasView,
                    isSaveChipSelected = isSaveSignatureChipSelected.value,
                    isSaveChipVisible = showSaveSignatureChip.value,
                    isAcceptSignatureFabVisible = isAcceptSignatureFabVisible.value,
                    isDeviceInLandscape = this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                    hasSpaceForDialog = hasSpaceForDialog,
                    canvasListener = this@DrawElectronicSignatureLayout,
                    signatureOptions = signatureOptions,
                    onSignatureSaveStateChange = { this@DrawElectronicSignatureLayout.isSaveSignatureChipSelected.value = it },
                    onAcceptSignatureClick = {
                        onAcceptSignatureClick()
                    }
                )
            }
        }
        addView(composeView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Nothing is reported if the canvas returns no signature; otherwise the UI data is sent before
     * onSignatureCreated.
     */
    private fun onAcceptSignatureClick() {
        val signature = drawElectronicSignatureCanvasView.getCurrentlyDrawnSignature()
        signature?.let {
            electronicSignatureLayoutListener?.onSignatureUiDataCollected(
                it,
                drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData()
            )
            electronicSignatureLayoutListener?.onSignatureCreated(it, isSaveSignatureChipSelected.value)
        }
    }

    /**
     * For example, lines with 4 and 12 points give true because 12 ≥ 10; if currentLines is null,
     * the result is false.
     */
    private fun shouldShowAcceptButton(): Boolean {
        return drawElectronicSignatureCanvasView.currentLines?.any {
            it.pointCount >= MINIMUM_VALID_LINE_POINTS
        } ?: false
    }

    override fun getCanvasView(): SignatureCanvasView = drawElectronicSignatureCanvasView

    override fun reset() {
        drawElectronicSignatureCanvasView.clearCanvas()
    }

    override fun onDrawingStart() {
        // no-op
    }

    /**
     * This only ever sets visibility to true; hiding the button is left to
     * onSignatureCanvasCleared.
     */
    override fun onDrawingUpdated() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    override fun onSignatureCanvasCleared() {
        isAcceptSignatureFabVisible.value = false
    }

    /**
     * After a restore, the same line-length rule decides whether the accept button reappears.
     */
    override fun onSignatureRestored() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    companion object {
        /**
         * A line needs at least this many points to count as a valid signature stroke.
         */
        private const val MINIMUM_VALID_LINE_POINTS = 10
    }
}

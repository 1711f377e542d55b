/*
 * Image page of the signature dialog. It wraps an ImageElectronicSignatureCanvasView in a Compose
 * screen and listens both to that canvas and to the image chooser. A picked URI is decoded into a
 * bitmap and set on the canvas, whose update callback shows the accept button. Accepting wraps the
 * bitmap in a Signature and passes it, together with the save chip's state, to the layout
 * listener. The two mutable states are read inside the compose lambda, so changing them recomposes
 * the screen.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RelativeLayout
import androidx.compose.runtime.mutableStateOf
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.ImageElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.utils.PdfLog

/** Image electronic signature UI: an image chosen through the system's chooser becomes the signature. */
@SuppressLint("ViewConstructor")
internal class ImageElectronicSignatureLayout(context: Context, signatureOptions: ElectronicSignatureOptions) :
    ElectronicSignatureLayout(context),
    SignatureCanvasView.Listener,
    IntentChooserImagePickerFragment.OnImagePickedListener {

    private val canvasView = ImageElectronicSignatureCanvasView(context)
    /**
     * True only while the canvas holds an image; set by the canvas callbacks below.
     */
    private val isAcceptFabVisible = mutableStateOf(false)
    private val isSaveChipSelected = mutableStateOf(false)

    init {
        // Computed once at construction and passed to the screen as a fixed value.
        val hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            context.resources,
            R.dimen.pspdf__electronic_signature_dialog_width,
            R.dimen.pspdf__electronic_signature_dialog_height
        )
        val composeView = createComposeView(context) {
            // The save chip is offered only under SAVE_IF_SELECTED. Orientation is read each time
            // this lambda composes.
            ImageElectronicSignatureScreen(
                imageElectronicSignatureCanvasView = canvasView,
                canvasListener = this,
                imagePickerListener = this,
                onAcceptSignatureClicked = ::onAcceptSignatureClick,
                isAcceptFabVisible = isAcceptFabVisible.value,
                isSaveChipVisible = signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED,
                isSaveChipSelected = isSaveChipSelected.value,
                onSignatureSaveStateChange = { isSaveChipSelected.value = it },
                isDeviceInLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                hasSpaceForDialog = hasSpaceForDialog,
            )
        }
        addView(composeView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    private fun onAcceptSignatureClick() {
        // A click with no image does nothing. An image signature has no ink lines, so its colour
        // and width are zero.
        val image = canvasView.image ?: return
        electronicSignatureLayoutListener?.onSignatureCreated(
            Signature(inkColor = 0, lineWidth = 0f, lines = emptyList(), bitmap = image),
            isSaveChipSelected.value
        )
    }

    override fun onImagePicked(uri: Uri) {
        val bitmap = try {
            // A null stream from openInputStream leaves the bitmap null. use closes the stream
            // after decoding, and decodeStream also returns null for data it cannot decode.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            PdfLog.e(LOG_TAG, "Could not read the image $uri.", e)
            null
        }
        // On failure the canvas keeps whatever image it already had.
        if (bitmap == null) PdfLog.w(LOG_TAG, "The image $uri could not be decoded.") else canvasView.setImage(bitmap)
    }

    override fun onImagePickerCancelled() = Unit

    override fun getCanvasView(): SignatureCanvasView = canvasView

    /**
     * Clearing calls back onSignatureCanvasCleared, which hides the accept button.
     */
    override fun reset() = canvasView.clearCanvas()

    override fun onDrawingStart() = Unit

    override fun onDrawingUpdated() {
        isAcceptFabVisible.value = canvasView.image != null
    }

    override fun onSignatureCanvasCleared() {
        isAcceptFabVisible.value = false
    }

    /**
     * A restored canvas shows the accept button again only if it holds an image.
     */
    override fun onSignatureRestored() = onDrawingUpdated()

    private companion object {
        const val LOG_TAG = "PSPDF.ImageSignature"
    }
}

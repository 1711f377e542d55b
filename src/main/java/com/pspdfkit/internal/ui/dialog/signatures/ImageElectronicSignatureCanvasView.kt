/*
 * Canvas for the image signature page. It draws the picked bitmap, scaled to fit and centred, or a
 * centred add icon while no bitmap is set. A click asks the context's fragment manager to run the
 * image chooser, which reports to the listener given to setOnImagePickedListener. setImage and
 * clearCanvas notify the canvas listener, so the owning layout can show or hide its accept button.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.utils.PdfLog

/**
 * Shows the image chosen as the signature, or an add icon while there is none; a tap opens the system's image
 * chooser, whose choice goes to the image-picked listener.
 */
internal class ImageElectronicSignatureCanvasView(context: Context) : SignatureCanvasView(context) {

    /**
     * Must be set before the first click, or a click only logs a warning.
     */
    private var onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener? = null

    var image: Bitmap? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val matrix = Matrix()
    private val addIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.pspdf__ic_add)

    init {
        setOnClickListener {
            val fragmentManager = ViewUtils.getFragmentManager(context)
            val listener = onImagePickedListener
            // If either is missing, the click only logs and no chooser opens.
            if (fragmentManager == null || listener == null) {
                PdfLog.w(LOG_TAG, "No activity or listener to pick an image with.")
            } else {
                IntentChooserImagePickerFragment.pickImage(fragmentManager, listener)
            }
        }
    }

    fun setOnImagePickedListener(listener: IntentChooserImagePickerFragment.OnImagePickedListener) {
        onImagePickedListener = listener
    }

    fun setImage(bitmap: Bitmap) {
        image = bitmap
        invalidate()
        // Reported as a drawing update, which the image layout turns into a visible accept button.
        listener?.onDrawingUpdated()
    }

    override fun clearCanvas() {
        image = null
        invalidate()
        listener?.onSignatureCanvasCleared()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = image
        if (image == null) {
            addIcon?.let { icon ->
                val size = ViewUtils.dpToPx(context, ICON_SIZE_DP)
                // The icon bounds are centred in the view. For example, a 300x200 view with a 96
                // px icon gives 102,52 to 198,148.
                icon.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
                icon.draw(canvas)
            }
            return
        }
        // CENTER keeps the image's proportions. For example, a 400x100 image in a 300x200 view is
        // scaled by 0.75 to 300x75 and moved 62.5 px down.
        matrix.setRectToRect(
            RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER,
        )
        canvas.drawBitmap(image, matrix, paint)
    }

    private companion object {
        const val LOG_TAG = "PSPDF.ImageSignature"
        const val ICON_SIZE_DP = 48
    }
}

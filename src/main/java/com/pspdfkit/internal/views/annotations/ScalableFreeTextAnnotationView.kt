/*
 * Edits a free text annotation through an EditText child laid out inside this view group, sized by
 * the annotation's text insets and the page zoom. onPageViewUpdated stores the view pixels per PDF
 * point and moves the page rectangle. It then calls refresh, which copies the annotation's text,
 * size, color, alpha and rotation onto the edit text and asks for a new layout. onMeasure then
 * derives editTextRect, which measureChildren and layoutChildren use, so subclasses can move or
 * size the edit text by overriding these hooks. Text goes back to the annotation only when writing
 * mode ends.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.utils.PageRect
import kotlin.math.ceil

/**
 * Shows a free text annotation as an edit text at the annotation's text size and zoom; in writing mode its text can
 * be changed. Resizing it by the bottom-right corner fits the text size to the box ([FreetextAnnotationFontScaler]).
 */
open class ScalableFreeTextAnnotationView(
    context: Context,
    protected val document: PdfDocument,
    protected val configuration: PdfConfiguration,
    protected val annotationConfigurationRegistry: AnnotationConfigurationRegistry,
) : ViewGroup(context), AnnotationView<FreeTextAnnotation>, FreetextAnnotationFontScaler {

    private var boundAnnotation: FreeTextAnnotation? = null
    private val overlayLayoutParams = OverlayLayoutParams()

    /** Where the edit text lies in this view, unrotated. */
    protected val editTextRect = RectF()

    /** View pixels per PDF point. */
    protected var pdfToViewScale = 1f
        private set

    /**
     * It can't take focus, and so can't be typed in, until onEnterWritingMode turns focus on;
     * onExitWritingMode turns it off again.
     */
    protected val editTextView: EditText = EditText(context).apply {
        background = null
        setPadding(0, 0, 0, 0)
        gravity = Gravity.TOP or Gravity.START
        isFocusable = false
        isFocusableInTouchMode = false
    }

    /**
     * Its text size stays in PDF points, not view pixels, as refresh sets it from the annotation's
     * own size.
     */
    override val paintForFontScalingCalculation: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        layoutParams = overlayLayoutParams
        addView(editTextView)
    }

    fun asFreeTextAnnotationView(): EditText = editTextView

    override fun getAnnotation(): FreeTextAnnotation? = boundAnnotation

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        // Stored first, as refresh does nothing while no annotation is bound.
        boundAnnotation = annotation
        refreshBoundingBox()
        refresh()
    }

    override fun asView(): View = this

    override fun getPageRect(): PageRect = overlayLayoutParams.pageRect

    override fun getContentScaler(): AnnotationContentScaler = this

    override fun refresh() {
        val annotation = boundAnnotation ?: return
        // Text is replaced only when it differs, with null contents compared as empty. This keeps
        // a refresh during typing from resetting the edit text's contents and selection.
        if (editTextView.text.toString() != (annotation.contents ?: "")) editTextView.setText(annotation.contents)
        // PDF points times view pixels per point: a 12 pt text at scale 2 is set as 24 px.
        editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, annotation.textSize * pdfToViewScale)
        // A fully transparent color would leave the text invisible, so black is shown in its
        // place.
        editTextView.setTextColor(annotation.color.takeIf { Color.alpha(it) != 0 } ?: Color.BLACK)
        editTextView.alpha = annotation.alpha
        // A positive View rotation turns clockwise, so the annotation's angle is applied in the
        // opposite direction.
        editTextView.rotation = -annotation.rotation.toFloat()
        paintForFontScalingCalculation.textSize = annotation.textSize
        requestLayout()
        invalidate()
    }

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        // mapRadius(1f) gives the on-screen length of one PDF unit; for a matrix scaling by 2 it
        // is 2.
        pdfToViewScale = pdfToViewTransformation.mapRadius(1f)
        pageRect.updateScreenRect(pdfToViewTransformation)
        refresh()
    }

    override fun onEnterWritingMode(): Boolean {
        editTextView.isFocusable = true
        editTextView.isFocusableInTouchMode = true
        // Returns whether the edit text actually got focus.
        return editTextView.requestFocus()
    }

    override fun onExitWritingMode() {
        boundAnnotation?.let { annotation ->
            val text = editTextView.text.toString()
            // Only a differing text is written, so the annotation isn't touched when its contents
            // already match.
            if (text != annotation.contents) annotation.contents = text
        }
        editTextView.clearFocus()
        editTextView.isFocusable = false
        editTextView.isFocusableInTouchMode = false
    }

    override fun recycle() {
        boundAnnotation = null
        editTextView.setText("")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view takes exactly the sizes it is given, whatever the measure mode.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        // The text box is the view less the text insets, if any.
        val insets = boundAnnotation?.textInsets
        // Insets are PDF points and are scaled to pixels. A 300 px wide view with 5 pt left and
        // right insets at scale 2 leaves 280 px.
        val textWidth = width - ((insets?.left ?: 0f) + (insets?.right ?: 0f)) * pdfToViewScale
        val textHeight = height - ((insets?.top ?: 0f) + (insets?.bottom ?: 0f)) * pdfToViewScale
        editTextRect.set(0f, 0f, textWidth, textHeight)
        // Subclasses place the edit text through this hook; the base version keeps it at the
        // view's top-left.
        offsetEditTextRect(textWidth, textHeight)
        measureChildren()
    }

    /** Places [editTextRect], [rectWidth] x [rectHeight] pixels, in the view. */
    protected open fun offsetEditTextRect(rectWidth: Float, rectHeight: Float) {
        editTextRect.set(0f, 0f, rectWidth, rectHeight)
    }

    protected open fun measureChildren() {
        // Sizes are rounded up and exact, so a 280.4 px rectangle gives the edit text 281 px.
        editTextView.measure(
            MeasureSpec.makeMeasureSpec(ceil(editTextRect.width()).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(ceil(editTextRect.height()).toInt(), MeasureSpec.EXACTLY),
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChildren()
    }

    protected open fun layoutChildren() {
        // The rectangle's edges are truncated to whole pixels.
        editTextView.layout(editTextRect.left.toInt(), editTextRect.top.toInt(), editTextRect.right.toInt(), editTextRect.bottom.toInt())
    }
}

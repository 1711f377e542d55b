/*
 * Runs a real viewer activity under Robolectric with native graphics. The test taps a number field
 * in a one-field PDF to open its inline editor, types into it, and checks both that the editor's
 * drawing changed and that the keystroke script dropped the letter. After Done closes the editor,
 * it waits for the document to be marked modified, saves through the fragment and polls the file
 * with PDFBox until the value appears. Every step waits for the effect of the one before it,
 * because opening the editor, writing the value and saving are all asynchronous.
 */
package com.pspdfkit.internal.forms

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.descendants
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.tapPage
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.waitUntil
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormFieldEditingTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    /**
     * Returns null while no inline editor is open, which the waits below use to tell whether the
     * editor is open or closed.
     */
    private fun View.editText() = descendants().filterIsInstance<EditText>().firstOrNull()

    @Test
    fun aTappedNumberFieldIsEditedThroughItsKeystrokeScriptShowsTheTypedTextAndTheSavedPdfHoldsTheValue() {
        val file = pagePdf { pdf, page ->
            val form = PDAcroForm(pdf).apply {
                defaultResources = PDResources().apply { put(COSName.getPDFName("Helv"), PDType1Font(Standard14Fonts.FontName.HELVETICA)) }
                defaultAppearance = "/Helv 12 Tf 0 g"
            }
            pdf.documentCatalog.acroForm = form
            val field = PDTextField(form).apply { partialName = "amount" }
            field.actions = PDFormFieldAdditionalActions().apply { k = PDActionJavaScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);") }
            // The widget spans x 100–328 and y 500–524, so the tap at (200, 512) falls inside it.
            field.widgets[0].apply { rectangle = PDRectangle(100f, 500f, 228f, 24f); this.page = page }
            page.annotations.add(field.widgets[0])
            form.fields.add(field)
        }
        val activity = activities.activity()
        val state = activity.showDocument(file)

        activity.tapPage(PointF(200f, 512f))
        lateinit var editText: EditText
        // Polls until an editor appears and captures it into editText as a side effect of the
        // check.
        waitUntil { activity.window.decorView.editText()?.also { editText = it } != null }
        // The editor fills the widget's box; what it draws there shows the typed text.
        fun drawn() = Bitmap.createBitmap(editText.width, editText.height, Bitmap.Config.ARGB_8888).also { editText.draw(Canvas(it)) }
        // A snapshot from before typing, used to prove that typing changed the drawn pixels.
        val empty = drawn()
        "12a".forEach { editText.append(it.toString()) }
        settle()
        val typed = drawn()
        // One differing pixel is enough to show that the typed text is drawn.
        assertTrue((0 until typed.width).any { x -> (0 until typed.height).any { y -> typed.getPixel(x, y) != empty.getPixel(x, y) } })
        // The number script drops the 'a' and keeps "12".
        assertEquals("12", editText.text.toString())
        // Done closes the editor, and the next wait confirms that it is gone before saving.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { activity.window.decorView.editText() == null }

        // The value is written off the main thread when the editor goes.
        val fragment = state.fragment.requirePdfFragment()
        // The save is only worth checking once the value has reached the document.
        waitUntil { fragment.document!!.wasModified() }
        // The poll that follows treats a load that throws as not yet done, so it keeps retrying
        // until the "amount" field reads "12".
        fragment.save()
        // The file may be read while the save is still writing it.
        waitUntil { runCatching { Loader.loadPDF(file).use { it.documentCatalog.acroForm.getField("amount").valueAsString } }.getOrNull() == "12" }
    }
}

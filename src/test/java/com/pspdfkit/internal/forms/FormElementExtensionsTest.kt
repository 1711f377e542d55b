/*
 * Builds an A4 form page with two text fields, each with a keystroke script (a number format and a
 * "dd/mm" date), and a combo box whose keystroke script refuses every change. The file is opened
 * and licensing is granted before each test. Tests reach the form elements through page 0's widget
 * annotations, in the order the widgets were added. They type key by key through
 * executeKeystrokeEvent as an editor would, then commit with setTextAsync or the choice setters
 * and check what is kept, once after a save and reopen.
 */
package com.pspdfkit.internal.forms

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.datastructures.Range
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.Modules
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.pagePdf
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FormElementExtensionsTest {
    /**
     * The rule starts unlicensed; setUp grants the licence only after the document is opened.
     */
    @get:Rule val licence = LicenceRule(licensed = false)

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private lateinit var file: File
    private lateinit var document: PdfDocument

    /** A page with a number field and a day/month date field, each formatted by its keystroke script. */
    @Before
    fun setUp() {
        file = pagePdf(PDRectangle.A4) { pdf, page ->
            val form = PDAcroForm(pdf).apply {
                // The Helv resource plus the default appearance give the fields a font for their
                // appearances: Helv at 12 points in black.
                defaultResources = PDResources().apply { put(COSName.getPDFName("Helv"), PDType1Font(Standard14Fonts.FontName.HELVETICA)) }
                defaultAppearance = "/Helv 12 Tf 0 g"
            }
            pdf.documentCatalog.acroForm = form
            // Each pair is a field name and its keystroke script. The loop index spaces the
            // widgets 50 points apart, with amount at y 700 and day at y 650.
            listOf("amount" to "AFNumber_Keystroke(2, 0, 0, 0, \"\", true);", "day" to "AFDate_KeystrokeEx(\"dd/mm\");")
                .forEachIndexed { i, (name, script) ->
                    val field = PDTextField(form).apply { partialName = name }
                    field.actions = PDFormFieldAdditionalActions().apply { k = PDActionJavaScript(script) }
                    // PDRectangle takes lower-left x, y, then width and height, so every widget is
                    // 200 × 30.
                    field.widgets[0].apply { rectangle = PDRectangle(50f, 700f - 50 * i, 200f, 30f); this.page = page }
                    // The widget goes both into the page's annotations and, through its field,
                    // into the form, so it is drawn on the page and listed as a form element.
                    page.annotations.add(field.widgets[0])
                    form.fields.add(field)
                }
            // A size field whose keystroke script refuses every change.
            val size = PDComboBox(form).apply { partialName = "size"; setOptions(listOf("S", "M", "L")) }
            // Setting event.rc to false rejects the keystroke event for every change.
            size.actions = PDFormFieldAdditionalActions().apply { k = PDActionJavaScript("event.rc = false;") }
            size.widgets[0].apply { rectangle = PDRectangle(50f, 600f, 200f, 30f); this.page = page }
            page.annotations.add(size.widgets[0])
            form.fields.add(size)
        }
        document = PdfDocumentLoader.openDocument(context, Uri.fromFile(file))
        // Filling forms is licensed: the job starts behind the gate, as the page overlay asks it.
        licence.grant()
        val configuration = PdfActivityConfiguration.Builder(context).build().configuration
        // Fails early if forms are not usable under the default configuration, so the tests below
        // never fail because of licensing.
        assertTrue(Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration, document))
    }

    /**
     * Index 0 is amount and 1 is day; index 2 is the combo box, which this cast would reject.
     */
    private fun PdfDocument.field(index: Int) = element(index) as TextFormElement

    /**
     * The index counts only widget annotations on page 0.
     */
    private fun PdfDocument.element(index: Int) = annotationProvider.getAnnotations(0).filterIsInstance<WidgetAnnotation>()[index].formElement

    /** Types [typed] key by key as the field's editor does, keeping what each keystroke event lets through. */
    private fun TextFormElement.type(typed: String): String = typed.fold(text.orEmpty()) { contents, key ->
        executeKeystrokeEvent(contents, key.toString(), Range(contents.length, 0), false).value ?: contents
    }

    @Test
    fun numberFieldKeepsTheDigitsAndTheValueSurvivesASave() {
        val amount = document.field(0)
        assertEquals(TextInputFormat.NUMBER, amount.inputFormat)
        // The digits pass the number script, but 'a' returns a null value, so the fold keeps "12".
        val typed = amount.type("12a")
        assertEquals("12", typed)
        // Committing returns true when the value is accepted.
        assertTrue(amount.setTextAsync(typed).blockingGet())

        // Saves over the same file, which is then reopened to read field 0.
        document.save(file.path)
        assertEquals("12", PdfDocumentLoader.openDocument(context, Uri.fromFile(file)).field(0).text)
    }

    @Test
    fun dateFieldRefusesADateThatDoesNotExist() {
        val day = document.field(1)
        assertEquals("dd/mm", day.getFormatString())
        // Each keystroke of "31/31" passes the date script on its own, so the typed text is kept
        // even though no month 31 exists.
        assertEquals("31/31", day.type("31/31"))
        // As a whole value, "31/31" is refused and the field stays empty, while a real date such
        // as "31/12" is accepted.
        assertFalse(day.setTextAsync("31/31").blockingGet())
        assertEquals("", day.text)
        assertTrue(day.setTextAsync("31/12").blockingGet())
    }

    @Test
    fun aChoiceThatTheKeystrokeScriptRefusesIsNotClearedBehindIt() {
        val size = document.element(2) as ComboBoxFormElement
        // Even though the keystroke script refuses every change, index 1 ("M") stays selected and
        // a custom value is reported as set.
        size.setSelectedIndexesAsync(listOf(1)).blockingAwait()
        assertEquals(listOf(1), size.selectedIndexes)
        assertTrue(size.setCustomValueAsync("XL").blockingGet())
        assertEquals("XL", size.customText)
    }
}

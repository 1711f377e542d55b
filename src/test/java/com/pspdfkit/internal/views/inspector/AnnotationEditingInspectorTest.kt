/*
 * Builds the inspector views for a selected annotation and checks that changing them edits it.
 * Colour, thickness and alpha must survive a save. The z-index buttons must reorder the page and
 * be enabled or disabled at either end. The free text font row must set the picked font. The
 * factory wraps an inspector controller on a fragment that shows a freshly written PDF, so every
 * test starts from the same two squares.
 */
package com.pspdfkit.internal.views.inspector

import android.graphics.Color
import android.graphics.RectF
import android.widget.Button
import androidx.core.view.children
import android.net.Uri
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.jetpack.compose.showFragment
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.inspector.views.ColorInspectorView
import com.pspdfkit.ui.inspector.views.FontInspectorView
import com.pspdfkit.ui.inspector.views.SliderInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView.ZIndexMove
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The inspector of the selected square of a page that holds two squares, the first one under the second. */
@RunWith(RobolectricTestRunner::class)
class AnnotationEditingInspectorTest {
    @get:Rule val viewerRule = ViewerRule()
    @get:Rule val licence = LicenceRule()

    /**
     * Lazy, so the activity is fetched only once the rules are running.
     */
    private val activity by lazy { viewerRule.activity() }
    private lateinit var file: File
    private lateinit var document: PdfDocument
    private lateinit var factory: AnnotationEditingInspectorFactory

    @Before
    fun setUp() {
        // The squares span 20 to 80 and 50 to 110 on both axes, so they overlap, the first listed
        // below the second.
        file = pagePdf(PDRectangle(200f, 200f)) { _, page ->
            page.annotations.add(PDAnnotationSquare().apply { rectangle = PDRectangle(20f, 20f, 60f, 60f) })
            page.annotations.add(PDAnnotationSquare().apply { rectangle = PDRectangle(50f, 50f, 60f, 60f) })
        }
        val fragment = activity.showFragment(PdfFragment.newInstance(Uri.fromFile(file), PdfConfiguration()))
        document = fragment.document!!
        factory = AnnotationEditingInspectorFactory(AnnotationEditingInspectorController(fragment))
    }

    /**
     * Returns the annotations of page 0 in the order the provider lists them, bottom first.
     */
    private fun squares(document: PdfDocument): List<Annotation> = document.annotationProvider.getAnnotations(0)

    @Test
    fun colourThicknessAndAlphaSurviveSaveAndReopen() {
        val square = squares(document)[0]
        // Views are read by position: child 1 of the colour row at 0 gives red, 2 is the thickness
        // slider and 3 the alpha slider.
        val views = factory.createInspectorViews(activity, listOf(square)).map { it.view }
        (views[0] as ColorInspectorView).getChildAt(1).performClick()
        (views[2] as SliderInspectorView).seekBar.progress = 7
        (views[3] as SliderInspectorView).seekBar.progress = 50
        // True means the edits marked the document as modified and it was written to the file.
        assertTrue(document.saveIfModified())

        val reopened = squares(PdfDocumentLoader.openDocument(activity, Uri.fromFile(file)))[0]
        assertEquals(Color.RED, reopened.color)
        assertEquals(7f, reopened.borderWidth)
        // A progress of 50 stands for an alpha of 0.5, checked within 0.01.
        assertEquals(0.5f, reopened.alpha, 0.01f)
    }

    @Test
    fun bringToFrontChangesTheOrderOnThePage() {
        val bottom = squares(document)[0]
        val zIndexView = factory.createInspectorViews(activity, listOf(bottom)).last().view as ZIndexInspectorView
        // The first square is already at the bottom, so moving it back is disabled.
        assertFalse(zIndexView.getButton(ZIndexMove.TO_BACK).isEnabled)

        zIndexView.getButton(ZIndexMove.TO_FRONT).performClick()

        assertEquals(bottom, squares(document).last())
        // Now on top, so only moving back is enabled.
        assertFalse(zIndexView.getButton(ZIndexMove.TO_FRONT).isEnabled)
        assertTrue(zIndexView.getButton(ZIndexMove.TO_BACK).isEnabled)
        assertTrue(document.saveIfModified())
        // The first square (from x = 20) stays on top in the saved file.
        assertEquals(20f, squares(PdfDocumentLoader.openDocument(activity, Uri.fromFile(file))).last().boundingBox.left, 1f)
    }

    @Test
    fun theFreeTextFontRowOffersTheThreeFontsAndSetsThePickedOne() {
        // A free text that is never added to the document; the font row changes this object
        // itself.
        val freeText = FreeTextAnnotation(0, RectF(20f, 180f, 120f, 150f), "Text")
        val fontRow = factory.createInspectorViews(activity, listOf(freeText)).map { it.view }.filterIsInstance<FontInspectorView>().single()
        assertEquals(listOf("Helvetica", "Courier", "Times"), fontRow.children.map { (it as Button).text.toString() }.toList())
        // Index 1 is the Courier button.
        fontRow.getChildAt(1).performClick()
        assertEquals("Courier", freeText.fontName)
    }
}

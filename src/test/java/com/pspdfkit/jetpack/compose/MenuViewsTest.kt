package com.pspdfkit.jetpack.compose

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog
import com.pspdfkit.internal.views.outline.OutlineView
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.ui.PdfActivity
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The views that the viewer's menu opens: settings, outline and document info, electronic signatures. */
@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class MenuViewsTest {
    @get:Rule val activities = ViewerRule()

    private lateinit var activity: FragmentActivity
    private lateinit var state: DocumentState

    private fun showViewer(file: File = pdfFile(title = "Minutes")) {
        activity = activities.activity()
        activity.setContent {
            state = rememberDocumentState(Uri.fromFile(file))
            Column {
                MainToolbar(documentState = state)
                DocumentView(state)
            }
        }
        waitUntil { activity.hasText("Minutes") }
    }

    private fun click(predicate: (SemanticsNode) -> Boolean) {
        val node = activity.semanticsNodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null && predicate(it) }
        checkNotNull(node.config.getOrNull(SemanticsActions.OnClick)?.action).invoke()
        settle()
    }

    private val shownViewId get() = state.fragment.implementation.shownViewId

    @Test
    fun settingsOpenAndApplyTheChosenScrollingToTheViewer() {
        showViewer()
        // Settings sit in the toolbar's overflow menu, whose popup keeps Robolectric drawing frames without end.
        state.toggleView(PdfActivity.MENU_OPTION_SETTINGS)
        settle()
        assertEquals(PdfActivity.MENU_OPTION_SETTINGS, shownViewId)

        activity.clickDescribed("Vertical")
        activity.clickDescribed("Save")
        val configuration = state.fragment.requirePdfFragment().configuration
        assertEquals(PageScrollMode.CONTINUOUS, configuration.scrollMode)
        assertEquals(PageScrollDirection.VERTICAL, configuration.scrollDirection)
        assertNull(shownViewId)
    }

    @Test
    fun outlineOpensWithItsTabsDocumentInfoOnItsTabAndATappedAnnotationShowsItsPage() {
        val file = File.createTempFile("outline", ".pdf").also { file ->
            PDDocument().use { pdf ->
                repeat(2) { pdf.addPage(PDPage(PDRectangle.A4)) }
                pdf.documentInformation.title = "Minutes"
                pdf.getPage(1).annotations = listOf(PDAnnotationSquare().apply { rectangle = PDRectangle(100f, 100f, 100f, 100f); contents = "B1" })
                pdf.save(file)
            }
        }
        showViewer(file)
        activity.clickDescribed("Outline")
        val outline = (state.fragment.requireView() as ViewGroup).children.filterIsInstance<OutlineView>().single()
        val tabs = listOf(outline.annotationListView, outline.bookmarkListView, outline.documentInfoListView, outline.embeddedFilesListView)
        assertEquals(listOf("Annotations", "Bookmarks", "Document info", "Embedded files"), tabs.map { outline.requireViewById<TextView>(it.getTabButtonId()).text.toString() })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), tabs.map { it.visibility })

        state.toggleView(PdfActivity.MENU_OPTION_DOCUMENT_INFO)
        assertEquals(PdfActivity.MENU_OPTION_DOCUMENT_INFO, shownViewId)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), tabs.map { it.visibility })

        outline.requireViewById<TextView>(outline.annotationListView.getTabButtonId()).performClick()
        waitUntil { activity.semanticsNodes().any { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "B1" } == true } }
        click { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "B1" } == true }
        val pdfFragment = state.fragment.requirePdfFragment()
        assertEquals(1, pdfFragment.pageIndex)
        assertEquals(listOf("B1"), pdfFragment.selectedAnnotations.map { it.contents })
        assertEquals(View.GONE, outline.visibility)
        assertNull(shownViewId)
    }

    @Test
    fun withoutTheLicenceTheSignatureItemIsDisabledAndNoStartOpensTheDialog() {
        showViewer()
        activity.clickDescribed("Signature")
        assertNull(shownViewId)

        state.toggleView(PdfActivity.MENU_OPTION_SIGNATURE)
        assertTrue(ShadowLog.getLogsForTag("DocumentState.toggleView").any { it.msg == "Feature is either disabled or not available." })
        assertFalse(state.fragment.implementation.onOptionsItemSelectedById(PdfActivity.MENU_OPTION_SIGNATURE))
        settle()
        assertNull(shownViewId)
        assertTrue(state.fragment.childFragmentManager.fragments.none { it is ElectronicSignatureDialog })
    }
}

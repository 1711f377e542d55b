/*
 * Drives the outline view through its compose UI on a two-page document and checks the
 * annotations, bookmarks, document info and embedded files tabs. Each test builds the PDF, opens
 * it and sets it on an outline view whose three callbacks record what was tapped. It then acts
 * through test tags, texts, drags and swipes. Changes are checked on the document's providers and,
 * where saving matters, on a fresh copy opened from the file. IO work runs synchronously, and the
 * licence is withheld unless a test grants it.
 */
package com.pspdfkit.internal.views.outline

import android.content.pm.ApplicationInfo
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.pdfFile
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OutlineViewTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Starts without a licence; the reordering test grants it before showing the view.
     */
    @get:Rule val licence = LicenceRule(licensed = false)

    /**
     * Annotations, bookmarks and embedded files handed to the tap callbacks, in order.
     */
    private val tapped = mutableListOf<Any>()
    private lateinit var file: File
    private lateinit var document: PdfDocument
    private lateinit var outline: OutlineView

    /** Two pages, annotations A1 and A2 on the first and B1 on the second, title and author, and one embedded file. */
    private fun buildPdf(withFile: Boolean = true): File =
        pdfFile(title = "Test title") { pdf ->
            pdf.documentInformation.author = "Test author"
            fun square(text: String, y: Float) = PDAnnotationSquare().apply {
                rectangle = PDRectangle(100f, y, 100f, 100f)
                contents = text
            }
            pdf.getPage(0).annotations = listOf(square("A1", 100f), square("A2", 300f))
            pdf.getPage(1).annotations = listOf(square("B1", 100f))
            if (withFile) {
                val spec = PDComplexFileSpecification().apply {
                    this.file = "notes.txt"
                    // The stated size matches the five bytes and is what the list later shows as 5
                    // B.
                    embeddedFile = PDEmbeddedFile(pdf, ByteArrayInputStream("12345".toByteArray())).apply { size = 5 }
                }
                pdf.documentCatalog.names = PDDocumentNameDictionary(pdf.documentCatalog).apply {
                    // The file is reachable through the catalogue's embedded files name tree under
                    // its own name.
                    embeddedFiles = PDEmbeddedFilesNameTreeNode().apply { setNames(mapOf("notes.txt" to spec)) }
                }
            }
        }

    /**
     * The debuggable flag is set before the view exists, the view is built on the UI thread, and
     * waiting for idle lets its first composition finish.
     */
    private fun show(withFile: Boolean = true) {
        // The list's test tags are set in debuggable applications only.
        rule.activity.applicationInfo.flags = rule.activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        file = buildPdf(withFile)
        document = PdfDocumentLoader.openDocument(rule.activity, Uri.fromFile(file))
        rule.runOnUiThread {
            outline = OutlineView(rule.activity, { _, item: Annotation -> tapped += item }, { _, item: Bookmark -> tapped += item }, { _, item: EmbeddedFile -> tapped += item })
            rule.activity.setContentView(outline)
            outline.setDocument(document, PdfConfiguration())
        }
        rule.waitForIdle()
    }

    private fun text(text: String): SemanticsNodeInteraction = rule.onNodeWithText(text, useUnmergedTree = true)

    /**
     * Polls for at most 5 seconds and fails the test if the condition is still false.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(5_000) { condition() }

    /** Long-presses the row and drags it one row ([rowHeight] pixels) down. */
    private fun SemanticsNodeInteraction.dragDownOneRow(rowHeight: Int) = performTouchInput {
        down(center)
        // Holding the press for a second before moving turns the gesture into a long press that
        // starts the drag.
        advanceEventTime(1_000)
        // Ten moves of 0.12 rows add up to 1.2 rows, just past one row.
        repeat(10) { moveBy(Offset(0f, rowHeight * 0.12f)) }
        up()
    }

    /** Swipes the row of this text from the right edge of the screen to the left edge. */
    private fun SemanticsNodeInteraction.swipeRowAway() {
        // Offsets in performTouchInput are relative to the node, so subtracting its x in the root
        // turns window fractions into node coordinates.
        val x = fetchSemanticsNode().positionInRoot.x
        val width = rule.activity.window.decorView.width
        // From 95 to 2 percent of the window width, over 300 ms.
        performTouchInput { swipe(Offset(width * 0.95f - x, centerY), Offset(width * 0.02f - x, centerY), 300) }
    }

    @Before
    fun synchronousIo() {
        // Work scheduled on the IO scheduler runs on the calling thread, so the providers have
        // changed before the test reads them.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // Restores the default schedulers for later tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun annotationsTabListsThePagesAndATapHandsOnTheAnnotation() {
        show()
        // Two annotations on the first page and one on the second make 3.
        text("3 annotations").assertExists()
        text("Page 1").assertExists()
        text("Page 2").assertExists()
        text("B1").performClick()
        // Tapping B1 hands the annotation of page index 1 to the callback.
        assertEquals(listOf(1), tapped.map { (it as Annotation).pageIndex })
        // Without the licence there is no edit bar.
        rule.onNodeWithTag("Edit Annotation Button").assertDoesNotExist()
    }

    @Test
    fun behindTheLicenceAnnotationsAreDeletedClearedAndReordered() {
        licence.grant()
        show()
        rule.onNodeWithTag("Edit Annotation Button").performClick()
        text("A1").dragDownOneRow(com.pspdfkit.internal.ui.annotations.itemHeight)
        // Dropped one row down, A1 now comes after A2 on the first page.
        until { document.annotationProvider.getAnnotations(0).map { it.contents } == listOf("A2", "A1") }

        text("B1").swipeRowAway()
        until { document.annotationProvider.getAnnotations(1).isEmpty() }
        // With B1 deleted, only A1 and A2 remain.
        text("2 annotations").assertExists()

        rule.onNodeWithTag("Clear All Annotations Button").performClick()
        // Clearing needs a confirmation in a dialog.
        rule.onNodeWithTag("Clear All Annotations Dialog Button").performClick()
        until { document.annotationProvider.getAnnotations(0).isEmpty() }
        text("No annotations").assertExists()
    }

    @Test
    fun bookmarksAreListedAddedRenamedDeletedAndReordered() {
        show()
        document.bookmarkProvider.addBookmark(Bookmark("First", 0))
        document.bookmarkProvider.addBookmark(Bookmark("Second", 1))
        rule.runOnUiThread {
            // The bookmarks were added after the first setDocument, so the document is set again,
            // and page index 1 becomes the current page.
            outline.setDocument(document, PdfConfiguration())
            outline.setCurrentPageIndex(1)
        }
        rule.runOnUiThread { outline.selectTab(outline.bookmarkListView.getTabButtonId()) }
        text("First").assertExists()
        text("PAGE 2").assertExists()

        rule.onNodeWithTag("Add Bookmark Button").performClick()
        // The add button adds a bookmark for the current page index 1, after the two existing
        // ones.
        assertEquals(listOf(0, 1, 1), document.bookmarkProvider.bookmarks.map { it.pageIndex })

        rule.onNodeWithTag("Edit Bookmark Button").performClick()
        // In edit mode, a tap on the new bookmark, shown as Bookmark, opens the rename dialog.
        text("Bookmark").performClick()
        rule.onNodeWithText("Bookmark", useUnmergedTree = true).assertExists()
        rule.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextReplacement("Renamed")
        rule.onNodeWithText("OK").performClick()
        assertEquals("Renamed", document.bookmarkProvider.bookmarks.last().name)

        text("Renamed").swipeRowAway()
        // Swiping the row away deletes the renamed bookmark, leaving two.
        until { document.bookmarkProvider.bookmarks.size == 2 }

        text("First").dragDownOneRow(com.pspdfkit.internal.ui.bookmarks.itemHeight)
        rule.waitForIdle()
        // Leaves edit mode after the drop; the new order is then expected on the provider and,
        // after saving, in the reopened file.
        rule.onNodeWithTag("Edit Bookmark Button").performClick()
        until { document.bookmarkProvider.bookmarks.map { it.name } == listOf("Second", "First") }
        document.saveIfModified()
        val reopened = PdfDocumentLoader.openDocument(rule.activity, Uri.fromFile(file))
        assertEquals(listOf("Second", "First"), reopened.bookmarkProvider.bookmarks.map { it.name })
    }

    @Test
    fun documentInfoShowsTheMetadataAndSavesAnEditedTitle() {
        show()
        var saved = 0
        rule.runOnUiThread {
            // Counts the save callbacks; exactly one is expected.
            outline.documentInfoListView.addOnDocumentInfoViewSaveListener { saved++ }
            outline.selectTab(outline.documentInfoListView.getTabButtonId())
        }
        text("Test title").assertExists()
        text("Test author").assertExists()

        // The first tap on the button starts editing, and the second saves the typed title.
        rule.onNodeWithTag("Document Info Fab").performClick()
        rule.onNodeWithTag("Document Info TITLE").performTextReplacement("New title")
        rule.onNodeWithTag("Document Info Fab").performClick()
        rule.waitForIdle()
        assertEquals(1, saved)
        // The new title is read back from a fresh copy of the saved file.
        assertEquals("New title", PdfDocumentLoader.openDocument(rule.activity, Uri.fromFile(file)).metadata.title)
    }

    @Test
    fun embeddedFilesShowNameAndSizeAndATapHandsTheFileOn() {
        show()
        rule.runOnUiThread { outline.selectTab(outline.embeddedFilesListView.getTabButtonId()) }
        // The files are read on the IO dispatcher, which the rule does not wait for.
        until { rule.onAllNodesWithText("notes.txt", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        text("notes.txt").performClick()
        assertEquals(listOf("notes.txt"), tapped.map { (it as EmbeddedFile).fileName })
        // The size of 5 set on the embedded file is shown in bytes.
        text("Size: 5 B").assertExists()
    }

    @Test
    fun embeddedFilesTabOfADocumentWithoutFiles() {
        // Without the name dictionary the document has no embedded files, so the tab shows its
        // empty message.
        show(withFile = false)
        rule.runOnUiThread { outline.selectTab(outline.embeddedFilesListView.getTabButtonId()) }
        text("No embedded files").assertExists()
    }
}

/*
 * Checks that DocumentView shows a PDF file and tells the document listener about the loaded
 * document or about a load failure. It also checks that DocumentView throws
 * NonFragmentActivityException when it is composed outside a FragmentActivity.
 */
package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.DefaultListeners
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException
import com.pspdfkit.jetpack.compose.views.DocumentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentViewTest {
    @get:Rule val activities = ViewerRule()

    @Test
    fun showsThePdfAndHandsTheLoadedDocumentToTheListener() {
        // Two pages and a set title give two values that the loaded document must report.
        val file = pdfFile(pages = 2, title = "Quarterly report")
        var loaded: PdfDocument? = null
        val activity = activities.activity()
        activity.setContent {
            val listener = DefaultListeners.documentListeners(onDocumentLoaded = { loaded = it })
            DocumentView(Uri.fromFile(file), documentManager = getDefaultDocumentManager(documentListener = listener))
        }
        waitUntil { loaded != null }
        assertEquals(2, loaded!!.pageCount)
        assertEquals("Quarterly report", loaded!!.title)
        // The view's PDF fragment must have reached the resumed state, not just have been created.
        assertTrue(activity.viewer()!!.requirePdfFragment().isResumed)
    }

    @Test
    fun anotherKindOfContextThrows() {
        // A plain ComponentActivity is not a FragmentActivity, so composing DocumentView in it
        // throws.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        assertThrows(NonFragmentActivityException::class.java) {
            activity.setContent { DocumentView(Uri.fromFile(pdfFile())) }
        }
    }

    @Test
    fun aFileThatIsNoPdfReachesOnDocumentLoadFailed() {
        // The file has a .pdf name but holds plain text, so opening it fails.
        val file = File.createTempFile("notes", ".pdf").apply { writeText("just some text") }
        var failure: Throwable? = null
        activities.activity().setContent {
            val listener = DefaultListeners.documentListeners(onDocumentLoadFailed = { failure = it })
            DocumentView(Uri.fromFile(file), documentManager = getDefaultDocumentManager(documentListener = listener))
        }
        // The test passes only once onDocumentLoadFailed has stored a throwable.
        waitUntil { failure != null }
    }
}

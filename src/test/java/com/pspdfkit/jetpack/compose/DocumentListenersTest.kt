/*
 * Checks that the document listener passed to DocumentView through the default document manager
 * hears page changes, page taps and saves. show composes the view with callbacks the test supplies
 * and blocks until onDocumentLoaded has set loaded. After that, state holds the DocumentState
 * remembered in composition. The save tests pause and stop the activity, wait for a callback, and
 * then read the PDF file with PDFBox to see whether the annotation was written.
 */
package com.pspdfkit.jetpack.compose

import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.compose.setContent
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.DefaultListeners
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentListenersTest {
    /**
     * One PDF file per test instance. The viewer edits and saves it, and annotationsOnFirstPage
     * reads it back.
     */
    private val file = pdfFile()
    @get:Rule val activities = ViewerRule()
    /**
     * The controller is taken from the rule only on first use, after the rule has set up the
     * activities.
     */
    private val controller by lazy { activities.controller() }
    private lateinit var state: DocumentState
    private var loaded = false

    /**
     * By default every save is allowed and every other callback does nothing, so each test passes
     * only the callbacks it checks.
     */
    private fun show(
        shouldSave: (PdfDocument, DocumentSaveOptions) -> Boolean = { _, _ -> true },
        onSaved: (PdfDocument) -> Unit = {},
        onSaveCancelled: (PdfDocument?) -> Unit = {},
        onPageChanged: (PdfDocument, Int) -> Unit = { _, _ -> },
        onPageClick: (Int) -> Unit = {}
    ) {
        controller.get().setContent {
            // State is assigned inside composition, so it can be read only after show has
            // returned.
            state = rememberDocumentState(Uri.fromFile(file))
            val listener = DefaultListeners.documentListeners(
                onDocumentLoaded = { loaded = true },
                shouldSaveDocument = shouldSave,
                onDocumentSaved = onSaved,
                onDocumentSaveStarted = onSaveCancelled,
                onPageChanged = onPageChanged,
                onDocumentClick = { _, pageIndex, _, _, _ -> onPageClick(pageIndex); true }
            )
            DocumentView(state, documentManager = getDefaultDocumentManager(documentListener = listener))
        }
        // The tests need a loaded document before they change pages or add annotations.
        waitUntil { loaded }
    }

    @Test
    fun pageChangeAndPageTapReachTheListener() {
        var changedTo = -1
        var clicked = -1
        show(onPageChanged = { _, pageIndex -> changedTo = pageIndex }, onPageClick = { clicked = it })
        state.documentConnection.setPageIndex(1)
        // The assertion comes straight after setPageIndex, so the callback must have run before
        // setPageIndex returned.
        assertEquals(1, changedTo)

        val pageView = controller.get().viewer()!!.requirePdfFragment().requireView()
        // Lets the fragment's view lay out, so width and height are real before the tap is placed
        // at its centre.
        settle()
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same instant and place count as a tap on the page that is
            // now shown, index 1.
            pageView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, pageView.width / 2f, pageView.height / 2f, 0))
        }
        waitUntil { clicked == 1 }
    }

    @Test
    fun aChangeIsSavedWhenTheViewerStops() {
        var saved = false
        show(onSaved = { saved = true })
        // The square spans y 600..700 near the top of page 0, with top above bottom in PDF space.
        state.documentConnection.addAnnotationToPage(SquareAnnotation(0, RectF(100f, 700f, 200f, 600f)), false)
        // Pausing and then stopping the activity is what leads the viewer to save the changed
        // document.
        controller.pause().stop()
        waitUntil { saved }
        assertEquals(1, annotationsOnFirstPage())
    }

    @Test
    fun aSaveRefusedByTheListenerIsCancelled() {
        var cancelled = false
        show(shouldSave = { _, _ -> false }, onSaveCancelled = { cancelled = true })
        state.documentConnection.addAnnotationToPage(SquareAnnotation(0, RectF(100f, 700f, 200f, 600f)), false)
        controller.pause().stop()
        waitUntil { cancelled }
        // The refused save leaves the file as it was, with no annotations on page 0.
        assertEquals(0, annotationsOnFirstPage())
    }

    /**
     * Reads the file through PDFBox rather than the viewer and closes it afterwards.
     */
    private fun annotationsOnFirstPage(): Int = Loader.loadPDF(File(file.path)).use { it.getPage(0).annotations.size }
}

/*
 * Robolectric tests of a PdfFragment hosted by the Compose DocumentView, on a PDFBox file of two
 * 600 x 300 point pages. show puts the view into the activity, waits for the document-loaded
 * callback and returns the fragment. Robolectric does not draw, so the tests call layOut to
 * measure and lay out the fragment's Compose content before they read semantics bounds or overlay
 * sizes. One test changes the configuration and compares where the two page labels end up. The
 * other installs a page overlay and checks its matrix from page points to view pixels.
 */
package com.pspdfkit.ui

import android.graphics.Matrix
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.IntSize
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.interactors.DefaultListeners
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.pdf
import com.pspdfkit.jetpack.compose.semanticsNodes
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.viewer
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.jetpack.compose.waitUntil
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A PdfFragment shown by DocumentView, on two wide 600 x 300 pt pages. */
@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class PdfFragmentTest {
    @get:Rule val activities = ViewerRule()
    private val activity: FragmentActivity by lazy { activities.activity() }

    private fun show(): PdfFragment {
        val file = pdf { pdf -> repeat(2) { pdf.addPage(PDPage(PDRectangle(600f, 300f))) } }
        // Set by the load callback; show does not go on until it is true.
        var loaded = false
        activity.setContent {
            val listener = DefaultListeners.documentListeners(onDocumentLoaded = { loaded = true })
            DocumentView(Uri.fromFile(file), documentManager = getDefaultDocumentManager(documentListener = listener))
        }
        waitUntil { loaded }
        settle()
        return activity.viewer()!!.requirePdfFragment()
    }

    /** Lays out what changed inside the Compose view, which the screen would do when drawn (Robolectric draws not). */
    private fun layOut(fragment: PdfFragment) = ((fragment.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).measureAndLayoutForTest()

    /**
     * Returns the root bounds of the first semantics node whose Text includes label; first throws
     * when no node matches.
     */
    private fun boundsOf(label: String) = activity.semanticsNodes()
        .first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }.boundsInRoot

    @Test
    fun aContinuousVerticalConfigurationStacksThePages() {
        val fragment = show()
        fragment.configuration = PdfConfiguration(scrollDirection = PageScrollDirection.VERTICAL, scrollMode = PageScrollMode.CONTINUOUS)
        settle()
        layOut(fragment)
        val first = boundsOf("1 / 2")
        val second = boundsOf("2 / 2")
        // Both labels must sit in one column, within half a pixel, with the second starting below
        // the end of the first.
        assertEquals(first.center.x, second.center.x, 0.5f)
        assertTrue("$first, $second", second.top > first.bottom)
    }

    @Test
    fun theOverlayMapsThePageCornersOntoThePageImage() {
        val fragment = show()
        var size = IntSize.Zero
        var pageToView: Matrix? = null
        // Only page 0 gets a Box filling its parent. Each size change records both the size and
        // the matrix given for that page.
        fragment.pageOverlay = { pageIndex, matrix ->
            if (pageIndex == 0) Box(Modifier.matchParentSize().onSizeChanged { size = it; pageToView = matrix })
        }
        // layOut runs on every check of the condition, since nothing else lays the content out
        // here.
        waitUntil { layOut(fragment); pageToView != null }
        // The page is fitted to the view's width.
        val width = fragment.requireView().width.toFloat()
        // A 600 x 300 page fitted to width W is W/2 tall, so a view 1080 pixels wide gives 1080 x
        // 540, within 1 pixel.
        assertEquals(width, size.width.toFloat(), 1f)
        assertEquals(width / 2, size.height.toFloat(), 1f)
        // PDF points start at the bottom left: (0, 0) is the image's bottom-left corner, (600, 300) its top right.
        val corners = floatArrayOf(0f, 0f, 600f, 300f).also { pageToView!!.mapPoints(it) }
        // The y axis is flipped, so page y 0 maps to the image's height and y 300 maps to 0, each
        // within 1 pixel.
        assertArrayEquals(floatArrayOf(0f, size.height.toFloat(), size.width.toFloat(), 0f), corners, 1f)
    }
}

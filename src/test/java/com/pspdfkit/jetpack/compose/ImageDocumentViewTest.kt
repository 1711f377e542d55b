/*
 * Checks that ImageDocumentView opens a PNG file as a one-page document whose page takes the
 * image's size. It also checks that a tap on that page hides the user interface. The loaded
 * document is reported through the document listener and each visibility change through the UI
 * listener, both passed in through the default document manager.
 */
package com.pspdfkit.jetpack.compose

import android.graphics.PointF
import android.net.Uri
import androidx.activity.compose.setContent
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.DefaultListeners
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.ImageDocumentView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class ImageDocumentViewTest {
    @get:Rule val activities = ViewerRule()

    @Test
    fun showsAPngAsAOnePageDocument() {
        // Writes a 40 x 30 RGB image, all pixels zero, as a PNG with ImageIO.
        val png = File.createTempFile("picture", ".png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        var loaded: PdfDocument? = null
        val uiVisible = mutableListOf<Boolean>()
        val activity = activities.activity()
        activity.setContent {
            val listener = DefaultListeners.documentListeners(onDocumentLoaded = { loaded = it })
            val uiListener = DefaultListeners.uiListeners(onUiVisibilityChanged = { uiVisible += it })
            ImageDocumentView(Uri.fromFile(png), documentManager = getDefaultDocumentManager(documentListener = listener, uiListener = uiListener))
        }
        waitUntil { loaded != null }
        assertEquals(1, loaded!!.pageCount)
        // The page is 40 points wide for a 40-pixel-wide image, so one image pixel is one point.
        assertEquals(40f, loaded!!.getPageSize(0).width)

        // A tap on the page hides the user interface, and the app's UI listener is told.
        settle()
        // The tap at (20, 15) is the centre of the 40 x 30 page.
        activity.tapPage(PointF(20f, 15f), 40f, 30f)
        waitUntil { uiVisible.isNotEmpty() }
        // The list must hold exactly one change, and that change must be to hidden.
        assertEquals(listOf(false), uiVisible)
    }
}

/*
 * Shows documents in an InstantPdfFragment inside the viewer activity rule and checks three
 * behaviours. An image stamp must be drawn by an asset view from the picture embedded in the
 * document. The highlight-and-comment tool must turn a drag over a word into a comment-root
 * highlight that keeps the editor's text. A failed request must keep sync going, while an
 * authentication failure stops it. show writes the PDF, puts the fragment on screen and lets it
 * settle; tests then measure and lay out the view root by hand, so views have real sizes before
 * they are hit or drawn.
 */
package com.pspdfkit.instant.ui

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.instant.client.InstantClient
import com.pspdfkit.instant.exceptions.InstantErrorCode
import com.pspdfkit.instant.internal.views.annotations.InstantAssetAnnotationView
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.PageTouches
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.WORDS
import com.pspdfkit.jetpack.compose.descendants
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showFragment
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.jetpack.compose.wordsPdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.awt.image.BufferedImage
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Documents opened through the collaboration stand-in in an InstantPdfFragment, on one 600 x 800 pt page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InstantPdfFragmentTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    /**
     * build lets a test add content to the page before the file is written, and by default it adds
     * nothing. The file comes back so a test can open what sync saved.
     */
    private fun show(build: (PDDocument, PDPage) -> Unit = { _, _ -> }): Pair<InstantPdfFragment, File> {
        val file = wordsPdf(build)
        val fragment = activities.activity().showFragment(InstantPdfFragment.newInstance(Uri.fromFile(file), PdfConfiguration()))
        settle()
        return fragment to file
    }

    @Test
    fun anImageStampIsShownFromTheDocumentsAssets() {
        val (fragment, _) = show { pdf, page ->
            val red = BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { graphics.apply { color = java.awt.Color.RED; fillRect(0, 0, 4, 4) } }
            // A 100 x 50 form whose content stretches the 4 x 4 red image over its whole box.
            val form = PDAppearanceStream(pdf).apply { bBox = PDRectangle(100f, 50f); resources = PDResources() }
            PDPageContentStream(pdf, form).use { it.drawImage(LosslessFactory.createFromImage(pdf, red), 0f, 0f, 100f, 50f) }
            // The first stamp has a name and the red form as its normal appearance.
            page.annotations.add(PDAnnotationRubberStamp().apply {
                rectangle = PDRectangle(100f, 300f, 100f, 50f)
                annotationName = "logo"
                appearance = PDAppearanceDictionary().apply { setNormalAppearance(form) }
            })
            // The second stamp has neither a name nor an appearance.
            page.annotations.add(PDAnnotationRubberStamp().apply { rectangle = PDRectangle(300f, 300f, 100f, 50f) })
        }
        // Annotations come back in the order they were added: the image stamp first, then the
        // plain one.
        val (image, plain) = fragment.document!!.annotationProvider.getAnnotations(0)
        fragment.setSelectedAnnotation(image)
        settle()
        ((fragment.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).measureAndLayoutForTest()
        // Exactly one asset view must exist after the selection, and it must be for the selected
        // stamp.
        val view = fragment.requireView().descendants().filterIsInstance<InstantAssetAnnotationView>().single()
        assertSame(image, view.annotation)
        val pixels = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(pixels))
        // The centre pixel must be pure red, taken from the embedded image.
        assertEquals(Color.RED, pixels.getPixel(view.width / 2, view.height / 2))
        val factory = fragment.annotationViewsFactory
        assertTrue(factory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(view))
        // A stamp without an image keeps the rendered view, which stays compatible.
        assertTrue(factory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(factory.createAnnotationView(plain)))
    }

    @Test
    fun theHighlightAndCommentToolMarksAWordAsACommentRootAndKeepsTheEditorsText() {
        val (fragment, _) = show()
        val document = fragment.document!!
        fragment.setAnnotationCreationMode(true)
        // Returns true only if the switch to the tool took effect.
        assertTrue(fragment.annotationCreationController!!.changeAnnotationCreationMode(AnnotationTool.INSTANT_HIGHLIGHT_COMMENT))
        settle()
        ((fragment.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).measureAndLayoutForTest()

        val activity = fragment.requireActivity()
        // Maps points on a 600 x 800 page to touches on the view.
        val page = PageTouches(activity, 600f, 800f)
        // The position of "brave" in WORDS is used as its character index in the page text, and 5
        // is its length.
        val word = document.getPageTextRects(0, WORDS.indexOf("brave"), 5)
        val box = word.single()
        // The drag starts 5 points inside the word and ends 10 points short of its right edge, yet
        // the highlight's rects must equal the whole word's rect.
        page.touch(MotionEvent.ACTION_DOWN, PointF(box.left + 5f, box.centerY()))
        page.touch(MotionEvent.ACTION_MOVE, PointF(box.centerX(), box.centerY()))
        page.touch(MotionEvent.ACTION_UP, PointF(box.right - 10f, box.centerY()))

        val highlight = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(AnnotationType.HIGHLIGHT, highlight.type)
        assertEquals(word, highlight.rects)
        assertTrue(highlight.internal.isInstantCommentRoot)
        // The tool opens an editor dialog, and ShadowDialog gives back the last dialog shown.
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(editor.isShowing)
        editor.findViewById<EditText>(android.R.id.edit)!!.setText("Check this word")
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // The text typed in the editor becomes the highlight's contents once the dialog is
        // confirmed.
        assertEquals("Check this word", highlight.contents)
    }

    @Test
    fun aRequestFailureKeepsSyncingAndAnyOtherFailureStopsIt() {
        val (fragment, file) = show()
        // The test sets serverError on this document and reads syncCount to follow the sync
        // attempts.
        val synced = InstantClient.getInstantDocument(fragment.document!!)!!
        // Adds a 50-point square on page 0 through the fragment.
        fun square() = SquareAnnotation(0, RectF(10f, 60f, 60f, 10f)).also { fragment.addAnnotationToPage(it, false) }
        // Counts the annotations saved in the file by opening it afresh, apart from the fragment's
        // document.
        fun savedSquares() = PdfDocumentLoader.openDocument(fragment.requireContext(), Uri.fromFile(file)).annotationProvider.getAnnotations(0).size

        // While requests fail, at least two sync attempts must pass and the file must still hold
        // no square.
        synced.serverError = InstantErrorCode.REQUEST_FAILED
        square()
        waitUntil { synced.syncCount >= 2 }
        assertEquals(0, savedSquares())
        synced.serverError = null
        // Read while the sync may still write the file.
        waitUntil { runCatching { savedSquares() }.getOrNull() == 1 }

        // An authentication failure must end syncing after the attempt that hit it.
        synced.serverError = InstantErrorCode.AUTHENTICATION_FAILED
        val failedAt = synced.syncCount
        waitUntil { synced.syncCount > failedAt }
        synced.serverError = null
        square()
        // About 20 rounds of settling and 10 ms sleeps leave time for any further sync. The count
        // must stay one above failedAt, and the file must still hold only the first square.
        repeat(20) { settle(); Thread.sleep(10) }
        assertEquals(failedAt + 1, synced.syncCount)
        assertEquals(1, savedSquares())
    }
}

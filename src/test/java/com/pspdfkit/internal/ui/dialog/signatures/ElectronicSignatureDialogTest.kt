/*
 * Drives the electronic signature dialog under Robolectric with native graphics and Compose, using
 * a fresh themed activity and a one-page document for every test. showDialog passes a callback
 * that turns the picked signature into an annotation on page 0, so each test checks the document's
 * annotations after accepting. Views inside the dialog are found by type in its window, Compose
 * nodes by tag or semantics, and strokes arrive as raw MotionEvents. The tests cover drawn, saved,
 * typed and image signatures.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.jetpack.compose.descendants
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.jetpack.compose.themedActivity
import com.pspdfkit.signatures.storage.SignatureStorage
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ElectronicSignatureDialogTest {
    /**
     * The compose rule is empty because the content comes from the dialog's window, not from
     * setContent.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    private lateinit var activity: FragmentActivity
    private lateinit var document: PdfDocument

    @Before
    fun setUp() {
        activity = themedActivity(R.style.PSPDFKit_Theme)
        document = PdfDocumentLoader.openDocument(activity, Uri.fromFile(pagePdf()))
    }

    /** Shows the dialog as the viewer does: the picked signature goes on the current page, here page 0. */
    private fun showDialog(options: ElectronicSignatureOptions = ElectronicSignatureOptions()) {
        ElectronicSignatureDialog.show(activity.supportFragmentManager, options) {
            // The annotation is built for page 0 and added as soon as the dialog reports a
            // signature.
            document.annotationProvider.addAnnotationToPage(it.toAnnotation(document, 0))
        }
        rule.waitForIdle()
    }

    private inline fun <reified T : View> findView(): T {
        // single() fails if the dialog is not showing or is showing twice.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ElectronicSignatureDialog>().single()
        return dialog.requireDialog().window!!.decorView.descendants().filterIsInstance<T>().first()
    }

    /**
     * The accept button is the only node that has the Button role and a content description.
     */
    private fun acceptButton() = rule.onNode(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)
    )

    /**
     * Sends one DOWN at (10, 10), then points − 1 MOVE events, each 5 right and 3 down and one
     * millisecond apart. With 9 points, the last move is at (50, 34).
     */
    private fun drawStroke(points: Int) {
        val canvas = findView<DrawElectronicSignatureCanvasView>()
        val time = SystemClock.uptimeMillis()
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1 until points) canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, 10f + i * 5, 10f + i * 3, 0))
        rule.waitForIdle()
    }

    @Test
    fun drawnStrokeIsAddedAsInkInTheChosenColour() {
        showDialog()
        // Clicks the controller's second child; the ink colour is expected to be pspdf__color
        // afterwards.
        findView<ElectronicSignatureControllerView>().getChildAt(1).performClick()
        drawStroke(9)
        // After the first 9-point stroke alone, the accept button is not shown yet.
        acceptButton().assertDoesNotExist()
        drawStroke(10)
        acceptButton().performClick()
        rule.waitForIdle()

        val ink = document.annotationProvider.getAnnotations(0).single() as InkAnnotation
        // Each stroke becomes one ink line with one point per touch event: 9 and 10.
        assertEquals(listOf(9, 10), ink.lines.map { it.size })
        assertEquals(ContextCompat.getColor(activity, R.color.pspdf__color), ink.color)
        assertTrue(ink.isSignature)
        // Accepting closes the dialog.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ElectronicSignatureDialog })
    }

    @Test
    fun savedSignaturesAreListedPickedAndDeleted() {
        // Three rounds, each saved through the chip, with strokes of 10, 11 and 12 points.
        repeat(3) {
            showDialog()
            // With saved signatures the dialog opens on their list; the add button leads to the tabs.
            if (it > 0) rule.onNodeWithTag(ElectronicSignatureDialog.ADD_TAG).performClick().also { rule.waitForIdle() }
            findView<SaveSignatureChip>().performClick()
            drawStroke(10 + it)
            acceptButton().performClick()
            rule.waitForIdle()
        }
        val storage = SignatureStorage(activity)
        val saved = storage.getSignatures()
        assertEquals(3, saved.size)

        showDialog()
        // Item 2 is the third signature saved, so its single line has 12 points.
        rule.onNodeWithTag("PSPDF_SIGNATURE_ITEM_2").performClick()
        rule.waitForIdle()
        assertEquals(12, (document.annotationProvider.getAnnotations(0).last() as InkAnnotation).lines.single().size)

        showDialog()
        // A long click starts the selection with item 0 and a click adds item 1, so delete removes
        // both and leaves saved[2].
        rule.onNodeWithTag("PSPDF_SIGNATURE_ITEM_0").performTouchInput { longClick() }
        rule.onNodeWithTag("PSPDF_SIGNATURE_ITEM_1").performClick()
        rule.onNodeWithTag(ElectronicSignatureDialog.DELETE_TAG).performClick()
        rule.waitForIdle()
        assertEquals(listOf(saved[2]), storage.getSignatures())
        // The remaining row, now first, shows the remaining signature.
        assertEquals(saved[2], findView<SignatureView>().signature)
        // Four annotations: one from each saving round plus the one picked from the list.
        assertEquals(4, document.annotationProvider.getAnnotations(0).size)
    }

    @Test
    fun typedSignatureIsShownInEachFontAndAddedAsInk() {
        showDialog(ElectronicSignatureOptions())
        rule.onNodeWithTag("PSPDFKIT_ELECTRONIC_TAB_TYPE").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Ann")
        rule.waitForIdle()
        // The text field and one preview per font: Helvetica, Courier, Times.
        rule.onAllNodesWithText("Ann").assertCountEquals(4)
        acceptButton().performClick()
        rule.waitForIdle()

        val ink = document.annotationProvider.getAnnotations(0).single() as InkAnnotation
        // The typed text becomes letter outlines, and "Ann" has three letters, so there are at
        // least three lines.
        assertTrue("outlines of the letters: ${ink.lines.size}", ink.lines.size >= 3)
        assertEquals(Color.BLACK, ink.color)
    }

    @Test
    fun pickedImageBecomesAStampSignature() {
        val image = File(folder.root, "signature.png")
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The permission is granted up front so that picking an image goes straight to the
        // chooser.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        showDialog()
        rule.onNodeWithTag("PSPDFKIT_ELECTRONIC_TAB_IMAGE").performClick()
        rule.waitForIdle()
        findView<ImageElectronicSignatureCanvasView>().performClick()
        rule.waitForIdle()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Answers the chooser with the PNG's file URI, as a picker app would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        rule.waitForIdle()
        acceptButton().performClick()
        rule.waitForIdle()

        val stamp = document.annotationProvider.getAnnotations(0).single() as StampAnnotation
        val stampBitmap = stamp.bitmap!!
        assertEquals(40 to 20, stampBitmap.width to stampBitmap.height)
        assertEquals(Color.BLUE, stampBitmap.getPixel(5, 5))
        // The stamp keeps the image's 2:1 ratio (40 × 20). The height is negated because in page
        // coordinates the top lies above the bottom.
        assertEquals(2f, stamp.boundingBox.width() / -stamp.boundingBox.height(), 0.01f)
        assertTrue(stamp.isSignature)
    }
}

/*
 * Tests the stamp picker dialog under Robolectric and Compose with licensing granted. A listener
 * stands in for the stamp tool: it creates the picked stamp's annotation, centres it on the
 * dialog's stored touch point and dismisses the dialog. showPicker sets the page index and touch
 * point that the listener reads back later. The tests pick a standard stamp, build a custom one,
 * use back presses, and recreate the activity and restore the dialog.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.content.pm.ApplicationInfo
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import androidx.activity.ComponentDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class StampPickerDialogTest {
    @get:Rule val licence = LicenceRule()
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var document: PdfDocument
    /**
     * The touch point in page coordinates that every stamp is expected to centre on.
     */
    private val point = PointF(300f, 400f)

    /** What the stamp tool does with a picked stamp: adds it centred on the dialog's point and closes the dialog. */
    private val addStamp = object : StampPickerDialog.StampPickerDialogListener {
        override fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean) {
            // The dialog is looked up through the fragment manager on every pick, so the listener
            // still finds the restored dialog after recreation.
            val dialog = StampPickerDialog.findFragment(controller.get().supportFragmentManager)!!
            val annotation = stampType.createStampAnnotation(dialog.pageIndex)
            val at = dialog.touchPoint!!
            // sort orders the edges, so the width and height are non-negative whatever the
            // orientation of the stamp's default box.
            val box = annotation.boundingBox.apply { sort() }
            // Rebuilds the box with its top above its bottom, as page coordinates run upward. A
            // 100 × 40 box at (300, 400) becomes left 250, top 420, right 350, bottom 380.
            annotation.boundingBox = RectF(at.x - box.width() / 2, at.y + box.height() / 2, at.x + box.width() / 2, at.y - box.height() / 2)
            document.annotationProvider.addAnnotationToPage(annotation)
            dialog.dismiss()
        }
    }

    @Before
    fun setUp() {
        val file = pagePdf()
        controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.Theme_AppCompat_Light)
        controller.setup()
        controller.get().applicationInfo.flags = controller.get().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        document = PdfDocumentLoader.openDocument(controller.get(), Uri.fromFile(file))
    }

    /** What the stamp tool does on a tap at [point] of page 0. */
    private fun showPicker(): StampPickerDialog {
        // Fails early if the stamp tool is unavailable, so later failures never come from
        // licensing.
        assertTrue(Modules.getFeatures().canUseAnnotationTool(PdfConfiguration(), AnnotationTool.STAMP))
        // The page index and touch point are set right after show and before any pick, because the
        // listener needs both.
        return StampPickerDialog.show(controller.get().supportFragmentManager, addStamp).apply {
            pageIndex = 0
            touchPoint = point
        }
    }

    private fun stamps() = document.annotationProvider.getAnnotations(0).filterIsInstance<StampAnnotation>()

    @Test
    fun pickingAStandardStampAddsItCentredOnTheTappedPoint() {
        showPicker()
        compose.onNodeWithText("Standard stamps").assertExists()
        compose.onNodeWithContentDescription("Approved").performClick()
        compose.waitForIdle()

        val stamp = stamps().single()
        assertEquals("Approved", stamp.title)
        // The listener's centring puts the box's centre exactly on the point.
        assertEquals(point.x, stamp.boundingBox.centerX(), 0.01f)
        assertEquals(point.y, stamp.boundingBox.centerY(), 0.01f)
        // The listener dismissed the dialog after adding the stamp.
        assertNull(StampPickerDialog.findFragment(controller.get().supportFragmentManager))
    }

    @Test
    fun theCustomCreatorAddsItsTextDateAndColour() {
        showPicker()
        compose.onNodeWithText("Create stamp").performClick()
        // Switching the time on is why the subtitle is expected to be the localized date.
        compose.onNodeWithTag("custom_stamp_time_switch").performClick()
        // Colour swatch 1 is expected to match entry 1 of the default custom-stamp colours.
        compose.onNodeWithTag("custom_stamp_color_picker_1").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("PAID")
        compose.onNodeWithTag("fab_accept_custom_stamp").performClick()
        compose.waitForIdle()

        val stamp = stamps().single()
        assertEquals("PAID", stamp.title)
        assertEquals(LocalizationUtils.getLocalizedDate(controller.get()), stamp.subtitle)
        assertEquals(PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS[1], stamp.color)
    }

    @Test
    fun backClosesTheCreatorFirstThenTheDialog() {
        val dialog = showPicker()
        compose.onNodeWithText("Create stamp").performClick()
        compose.waitForIdle()
        assertTrue(dialog.stampPickerLayout!!.isCustomStampCreatorOpen)

        (dialog.dialog as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        // The first back press closes only the creator and leaves the dialog showing.
        assertFalse(dialog.stampPickerLayout!!.isCustomStampCreatorOpen)
        assertTrue(dialog.dialog!!.isShowing)

        (dialog.dialog as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        // The second back press closes the dialog, and no stamp is added.
        assertNull(StampPickerDialog.findFragment(controller.get().supportFragmentManager))
        assertTrue(stamps().isEmpty())
    }

    @Test
    fun afterRecreationRestoreFindsTheDialogAndPickingStillAddsTheStamp() {
        showPicker()
        // Recreation builds a new activity, and its fragment manager recreates the dialog; restore
        // finds it and attaches the listener again.
        controller.recreate()
        val restored = StampPickerDialog.restore(controller.get().supportFragmentManager, addStamp)
        assertNotNull(restored)
        // The touch point survives recreation, so the stamp is still centred on the original
        // point.
        assertEquals(point, restored!!.touchPoint)

        compose.onNodeWithContentDescription("Approved").performClick()
        compose.waitForIdle()
        assertEquals(point.x, stamps().single().boundingBox.centerX(), 0.01f)
    }
}

/*
 * Opens the viewer with its toolbar and drives the views its menu opens. Clicks go through each
 * node's OnClick semantics action, followed by settle. Views are found by the text, content
 * description or test tag on their semantics nodes, and the menu view shown is read through
 * shownViewId. The settings test changes options and checks the fragment's configuration and the
 * window flags. The outline test checks tabs, the jump to a tapped annotation and the colour of
 * the current page's bookmark. The signature tests first grant features by replacing
 * Modules.features, then run with the licence rule's defaults.
 */
package com.pspdfkit.jetpack.compose

import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.views.outline.OutlineView
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.ui.PdfActivity
import java.io.File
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

/** The views that the viewer's menu opens: settings, outline and document info, electronic signatures. */
@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class MenuViewsTest {
    @get:Rule val activities = ViewerRule()
    /**
     * With licensed set to false, only the signature test that replaces Modules.features gets
     * signatures.
     */
    @get:Rule val licence = LicenceRule(licensed = false)

    private lateinit var activity: FragmentActivity
    private lateinit var state: DocumentState

    private fun showViewer(file: File = pdfFile(title = "Minutes")) {
        // A shown popup (the toolbar's overflow menu) polls its anchor's place once a frame. Unpaused, Robolectric's
        // choreographer runs each requested frame at once, so that poll never ends; paused, frames follow the clock.
        ShadowChoreographer.setPaused(true)
        activity = activities.activity()
        state = activity.showDocument(file, toolbar = true)
        // Seeing the title in the toolbar means the document has loaded.
        waitUntil { activity.hasText("Minutes") }
    }

    /**
     * Takes the first clickable node that matches and invokes its click action directly instead of
     * sending touches. checkNotNull fails if the action has no body.
     */
    private fun click(predicate: (SemanticsNode) -> Boolean) {
        val node = activity.semanticsNodes().first { it.config.getOrNull(SemanticsActions.OnClick) != null && predicate(it) }
        checkNotNull(node.config.getOrNull(SemanticsActions.OnClick)?.action).invoke()
        settle()
    }

    /**
     * The getter reads the fragment again on every use, so it always gives the view shown at that
     * moment.
     */
    private val shownViewId get() = state.fragment.implementation.shownViewId

    /** The node of the text [text] (merged with its clickable row where it has one). */
    private fun node(text: String) =
        activity.semanticsNodes().first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /**
     * Matches the exact text among a node's texts, so a row whose label merely contains the text
     * is not clicked.
     */
    private fun clickText(text: String) = click { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** Clicks the [index]th button beside the settings row titled [title]. */
    private fun clickBeside(title: String, index: Int) {
        // The buttons of a row are the clickable nodes whose bounds overlap the row's
        // top-to-bottom span.
        val row = node(title).boundsInWindow
        val buttons = activity.semanticsNodes().filter {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInWindow.top < row.bottom && it.boundsInWindow.bottom > row.top
        }
        // The buttons are sorted left to right and indexed by the enum's ordinal, so this relies
        // on them being in the same order as the enum's constants.
        checkNotNull(buttons.sortedBy { it.boundsInWindow.left }[index].config.getOrNull(SemanticsActions.OnClick)?.action).invoke()
        settle()
    }

    private fun openSettingsFromTheToolbar() {
        // The overflow button is the one button node without a content description. Settings is
        // then chosen from the menu it opens.
        click { it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.ContentDescription) == null }
        activity.clickDescribed("Settings")
    }

    /**
     * Save counts as enabled when its node has no Disabled property.
     */
    private fun saveEnabled() = activity.semanticsNodes().first { "Save" in (it.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) }
        .config.getOrNull(SemanticsProperties.Disabled) == null

    /**
     * The infix and binds tighter than !=, so the flag bit is masked before it is compared with
     * zero.
     */
    private fun keepsScreenOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun settingsOpenFromTheToolbarAndApplyTheChosenOptionsToTheViewer() {
        showViewer()
        openSettingsFromTheToolbar()
        assertEquals(PdfActivity.MENU_OPTION_SETTINGS, shownViewId)
        // Each title is also the assertion message, so a failure names the missing option.
        listOf("Page transition", "Page layout", "Theme", "Keep screen on", "Snap to point", "Snap to self").forEach { assertTrue(it, activity.hasText(it)) }

        // Double layout, then per page: the layout goes back to auto.
        clickBeside("Page layout", PageLayoutMode.DOUBLE.ordinal)
        clickBeside("Page transition", PageScrollMode.PER_PAGE.ordinal)
        clickText("Keep screen on")
        // Saving applies the choices to the fragment and closes the settings view.
        activity.clickDescribed("Save")
        val pdfFragment = state.fragment.requirePdfFragment()
        assertEquals(PageLayoutMode.AUTO, pdfFragment.configuration.layoutMode)
        assertTrue(keepsScreenOn())
        assertNull(shownViewId)

        openSettingsFromTheToolbar()
        // With nothing changed, Save stays disabled. Two clicks on "Keep screen on" return the
        // setting to its saved value and disable Save again.
        assertFalse(saveEnabled())
        clickText("Keep screen on")
        assertTrue(saveEnabled())
        clickText("Keep screen on")
        assertFalse(saveEnabled())
        // The third click turns keeping the screen on off, and it is saved below together with
        // Vertical and Snap to self.
        clickText("Keep screen on")
        activity.clickDescribed("Vertical")
        clickText("Snap to self")
        activity.clickDescribed("Save")
        val configuration = pdfFragment.configuration
        // Per-page transition was saved before, yet continuous is expected after Vertical is
        // chosen.
        assertEquals(PageScrollMode.CONTINUOUS, configuration.scrollMode)
        assertEquals(PageScrollDirection.VERTICAL, configuration.scrollDirection)
        assertFalse(configuration.snapToSelf)
        assertFalse(configuration.showSmartGuides)
        assertFalse(keepsScreenOn())
        // The open viewer now stacks its pages.
        waitUntil { activity.hasText("2 / 2") }
        // The page labels lie in one column, with the second page below the first.
        val (first, second) = listOf("1 / 2", "2 / 2").map { node(it).boundsInRoot }
        assertEquals(first.left, second.left, 1f)
        assertTrue(second.top >= first.bottom)
    }

    @Test
    fun outlineOpensWithItsTabsDocumentInfoOnItsTabAndATappedAnnotationShowsItsPage() {
        // Adds a square with contents B1 to the second page (index 1), 100 x 100 points at (100,
        // 100).
        val file = pdfFile(title = "Minutes") { pdf ->
            pdf.getPage(1).annotations = listOf(PDAnnotationSquare().apply { rectangle = PDRectangle(100f, 100f, 100f, 100f); contents = "B1" })
        }
        showViewer(file)
        activity.clickDescribed("Outline")
        // The outline is looked up as a direct child of the fragment's view.
        val outline = (state.fragment.requireView() as ViewGroup).children.filterIsInstance<OutlineView>().single()
        val tabs = listOf(outline.annotationListView, outline.bookmarkListView, outline.documentInfoListView, outline.embeddedFilesListView)
        assertEquals(listOf("Annotations", "Bookmarks", "Document info", "Embedded files"), tabs.map { outline.requireViewById<TextView>(it.getTabButtonId()).text.toString() })
        // The outline opens on its annotation tab, so only that list is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), tabs.map { it.visibility })

        // Toggling document info while the outline is shown switches the outline to the document
        // info tab.
        state.toggleView(PdfActivity.MENU_OPTION_DOCUMENT_INFO)
        assertEquals(PdfActivity.MENU_OPTION_DOCUMENT_INFO, shownViewId)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), tabs.map { it.visibility })

        outline.requireViewById<TextView>(outline.annotationListView.getTabButtonId()).performClick()
        waitUntil { activity.hasText("B1") }
        // Tapping the annotation row jumps to its page, selects the annotation and closes the
        // outline.
        clickText("B1")
        val pdfFragment = state.fragment.requirePdfFragment()
        assertEquals(1, pdfFragment.pageIndex)
        assertEquals(listOf("B1"), pdfFragment.selectedAnnotations.map { it.contents })
        assertEquals(View.GONE, outline.visibility)
        assertNull(shownViewId)

        // Opened again, the bookmark list marks the row of the shown page in the current-page colour.
        pdfFragment.document!!.bookmarkProvider.run { addBookmark(Bookmark("First", 0)); addBookmark(Bookmark("Second", 1)) }
        activity.clickDescribed("Outline")
        outline.requireViewById<TextView>(outline.bookmarkListView.getTabButtonId()).performClick()
        waitUntil { activity.hasText("Second") }
        val accent = Color(OutlineViewThemeConfiguration(activity).bookmarksCurrentPageColor)
        // The labels count from one, so "PAGE 2" is the bookmark on the shown page, index 1, and
        // only that row takes the accent.
        assertEquals(listOf(false, true), listOf("PAGE 1", "PAGE 2").map { textColor(it) == accent })
    }

    private fun textColor(text: String): Color {
        // The unmerged tree is searched so that the node found is the text itself and not its
        // merged row.
        val node = activity.semanticsNodes(merged = false).first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list. The colour is read from the style of that layout's
        // input.
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        return layouts.single().layoutInput.style.color
    }

    private inline fun <reified T : View> dialogView(): T {
        // The dialog is expected to be the single ElectronicSignatureDialog among the fragment's
        // child fragments. The view is searched for in the decor view of the dialog's own window.
        val dialog = state.fragment.childFragmentManager.fragments.filterIsInstance<ElectronicSignatureDialog>().single()
        return dialog.requireDialog().window!!.decorView.descendants().filterIsInstance<T>().first()
    }

    @Test
    fun behindTheLicenceTheSignatureItemOpensTheTabsAndPutsTheSignatureOnTheShownPage() {
        // Grants every licence feature and electronic signatures, so the Signature item is
        // enabled.
        Modules.features = object : Features() {
            override fun hasLicenseFeature(feature: NativeLicenseFeatures) = true
            override fun getElectronicSignatureFeatureAvailability() = NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES
        }
        showViewer()
        val pdfFragment = state.fragment.requirePdfFragment()
        // The signature must land on this page; its ink is read from page 1 below.
        pdfFragment.setPageIndex(1)
        activity.clickDescribed("Signature")
        assertEquals(PdfActivity.MENU_OPTION_SIGNATURE, shownViewId)
        assertEquals(listOf(true, true, true), listOf("DRAW", "IMAGE", "TYPE").map { activity.hasText(it) })

        // The second ink colour, the save chip, and a stroke of ten points down to the right.
        dialogView<ElectronicSignatureControllerView>().getChildAt(1).performClick()
        dialogView<SaveSignatureChip>().performClick()
        val canvas = dialogView<DrawElectronicSignatureCanvasView>()
        val time = SystemClock.uptimeMillis()
        // A down at (10, 10) and nine moves, each 5 right and 3 down, 1 ms apart, give ten points
        // with a slope of 3 / 5 = 0.6 down the screen.
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1 until 10) canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, 10f + i * 5, 10f + i * 3, 0))
        settle()
        // The accept button is the button node whose content description is a single empty string.
        val accept: (SemanticsNode) -> Boolean = { it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") }
        click(accept)
        val document = pdfFragment.document!!
        val ink = document.annotationProvider.getAnnotations(1).single() as InkAnnotation
        assertEquals(ContextCompat.getColor(activity, R.color.pspdf__color), ink.color)
        // The page's y axis points up: the stroke goes down the page at the slope drawn.
        val points = ink.lines.single()
        // All ten touch points survive as ink points.
        assertEquals(10, points.size)
        // In PDF space each step keeps the drawn slope of 0.6 with y reversed, so -0.6 within
        // 0.01.
        points.zipWithNext().forEach { (a, b) -> assertEquals(-0.6f, (b.y - a.y) / (b.x - a.x), 0.01f) }
        assertNull(shownViewId)

        // Saved, it is listed the next time; a tap adds it again.
        activity.clickDescribed("Signature")
        // The first saved signature in the list has this test tag. Tapping it adds a second ink
        // annotation to page 1.
        click { it.config.getOrNull(SemanticsProperties.TestTag) == "PSPDF_SIGNATURE_ITEM_0" }
        assertEquals(2, document.annotationProvider.getAnnotations(1).size)
    }

    @Test
    fun withoutTheLicenceTheSignatureItemIsDisabledAndNoStartOpensTheDialog() {
        showViewer()
        // Without the licence, the Signature click is ignored and no view opens.
        activity.clickDescribed("Signature")
        assertNull(shownViewId)

        state.toggleView(PdfActivity.MENU_OPTION_SIGNATURE)
        assertTrue(ShadowLog.getLogsForTag("DocumentState.toggleView").any { it.msg == "Feature is either disabled or not available." })
        // The fragment refuses the option and returns false.
        assertFalse(state.fragment.implementation.onOptionsItemSelectedById(PdfActivity.MENU_OPTION_SIGNATURE))
        settle()
        assertNull(shownViewId)
        // After settle, no signature dialog was added to the fragment.
        assertTrue(state.fragment.childFragmentManager.fragments.none { it is ElectronicSignatureDialog })
    }
}

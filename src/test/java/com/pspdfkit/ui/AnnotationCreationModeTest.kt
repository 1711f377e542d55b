/*
 * Robolectric tests of annotation creation in a DocumentView. Each test shows a PDF made by
 * wordsPdf, turns on annotation editing through the document state, and picks a tool either
 * through the annotation creation controller or through the toolbar's drop-down menus. It then
 * drags or taps the page with PageTouches. Results are checked on the document's annotation
 * provider, on the rendered page bitmap and on the saved file read back with PDFBox. tearDown
 * clears the static audio source that allowRecording installs.
 */
package com.pspdfkit.ui

import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.internal.audio.SoundAnnotationState
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.PageTouches
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.WORDS
import com.pspdfkit.jetpack.compose.allowRecording
import com.pspdfkit.jetpack.compose.clickDescribed
import com.pspdfkit.jetpack.compose.semanticsNodes
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.tapPage
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.jetpack.compose.wordsPdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.toolbar.TOOLBAR_TEST_TAG
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import kotlin.math.roundToInt

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class AnnotationCreationModeTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun aStrikeoutDragOfSmallMovesMarksTheWordsAndOutsideTheModeTheSameDragTurnsThePage() {
        val activity = activities.activity()
        val state = activity.showDocument(wordsPdf { document, _ -> document.addPage(PDPage(PDRectangle(600f, 800f))) })
        val fragment = state.fragment.requirePdfFragment()
        val document = fragment.document!!

        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        assertTrue(fragment.annotationCreationController!!.changeAnnotationCreationMode(AnnotationTool.STRIKEOUT))
        settle()

        // Across the page, through the line of words.
        val line = document.getPageTextRects(0, 0, 1).single().centerY()
        val page = PageTouches(activity, 600f, 800f)
        // Drags right to left across nearly the full width of the 600 point page.
        page.drag(PointF(550f, line), PointF(50f, line))
        val strikeout = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(AnnotationType.STRIKEOUT, strikeout.type)
        // The strikeout covers each word's text rects but not the spaces between them; for each
        // word, indexOf gives its first character and its length gives the count.
        assertEquals(WORDS.split(" ").flatMap { document.getPageTextRects(0, WORDS.indexOf(it), it.length) }, strikeout.rects)
        // The drag made in the mode did not turn the page.
        assertEquals(0, fragment.pageIndex)

        // Toggling again leaves editing mode, so the same drag now acts as a swipe.
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        page.drag(PointF(550f, line), PointF(50f, line))
        // Swiping left moves to the second page, which wordsPdf's build added.
        waitUntil { fragment.pageIndex == 1 }
        // No second annotation was made outside the mode.
        assertEquals(1, document.annotationProvider.getAnnotations(0).size)
    }

    @Test
    fun everyToolThatTheToolbarListsChangesTheDocumentOrOpensItsView() {
        // The toolbar's drop-downs ask for their anchor's place each frame: frames follow the clock.
        ShadowChoreographer.setPaused(true)
        val activity = activities.activity()
        activity.allowRecording()
        val state = activity.showDocument(wordsPdf())
        val fragment = state.fragment.requirePdfFragment()
        val document = fragment.document!!
        // A horizontal ink line at y = 200, from x = 100 to 500 in 4 point steps, which the eraser
        // drag later cuts.
        val ink = InkAnnotation(0).apply { lines = listOf((0..100).map { PointF(100f + it * 4, 200f) }) }
        document.annotationProvider.addAnnotationToPage(ink)
        fun toolbar() = activity.semanticsNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == TOOLBAR_TEST_TAG }
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        // The pages are placed below the toolbar once it is shown.
        waitUntil { toolbar() != null }

        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString()
        // Keeps buttons that have both a click action and text; text() joins a node's text
        // entries.
        fun withText(nodes: List<SemanticsNode>) = nodes.filter { SemanticsActions.OnClick in it.config && it.text() != null }
        fun groupButtons() = withText(toolbar()!!.all())
        // Menu items are the nodes that have a popup somewhere among their ancestors, found by
        // following parents upward.
        fun menuItems() = withText(activity.semanticsNodes().filter { node -> generateSequence(node) { it.parent }.any { SemanticsProperties.IsPopup in it.config } })
        // action!! fails the test on a node without a click action; settle lets the menu open or
        // close.
        fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke().also { settle() }

        val page = PageTouches(activity, 600f, 800f)
        fun centre(char: Int) = document.getPageTextRects(0, char, 1).single().let { PointF(it.centerX(), it.centerY()) }
        fun annotations() = document.annotationProvider.getAnnotations(0).size
        val used = mutableListOf<String>()
        // For each group, the menu is reopened before every item, and both buttons and items are
        // looked up again each time, because the nodes change after every click.
        for (group in groupButtons().indices) {
            var item = 0
            do {
                click(groupButtons()[group])
                val items = menuItems()
                val label = items[item].text()!!
                click(items[item])
                val before = annotations()
                when (label) {
                    "highlight", "squiggly", "strikeout", "underline" -> page.drag(centre(0), centre(WORDS.length - 1))
                    // An empty area of 150 x 50 points.
                    "redaction" -> page.drag(PointF(100f, 400f), PointF(250f, 350f))
                    // Along the line: what is left of it lies outside the drag.
                    "eraser" -> page.drag(PointF(150f, 200f), PointF(450f, 200f)).also {
                        // Erasing from x = 150 to 450 splits the line in two: one part ends left
                        // of 150 and the other starts right of 450.
                        assertTrue(ink.lines.size == 2 && ink.lines[0].last().x < 150f && ink.lines[1].first().x > 450f)
                    }
                    "stamp" -> activity.tapPage(PointF(300f, 500f)).also { StampPickerDialog.findFragment(fragment.childFragmentManager)!!.dismiss() }
                    "sound" -> {
                        // The first tap starts recording. Once the state is RECORDING, the second
                        // tap ends it, which adds the sound annotation.
                        activity.tapPage(PointF(300f, 500f))
                        waitUntil { fragment.audioModeManager!!.state == SoundAnnotationState.RECORDING }
                        activity.tapPage(PointF(300f, 500f))
                    }
                    else -> fail("$label does nothing")
                }
                // The eraser changes an existing annotation, and the stamp tap only opens its
                // picker, which is then dismissed, so neither adds an annotation.
                if (label !in listOf("eraser", "stamp")) assertEquals("$label adds its annotation", before + 1, annotations())
                used += label
            } while (++item < items.size)
        }
        // Every listed item must be used, in the order the toolbar's groups and items give.
        assertEquals(listOf("highlight", "squiggly", "strikeout", "underline", "redaction", "stamp", "sound", "eraser"), used)
    }

    @Test
    fun newStampsARedactionAndASoundAreDrawnOnTheShownPageAndSaved() {
        val activity = activities.activity()
        activity.allowRecording()
        // The custom stamp's accept button carries its test tag in debuggable apps only.
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val file = wordsPdf()
        val state = activity.showDocument(file)
        val fragment = state.fragment.requirePdfFragment()
        val document = fragment.document!!
        val density = Resources.getSystem().displayMetrics.density
        fun shownPage(): Bitmap? =
            fragment.renderingCache.getBitmap(InternalPageRenderConfig(document, 0, (600 * density).roundToInt(), (800 * density).roundToInt(), true))
        // shownPage() asks the rendering cache for page 0 at 600 x 800 points in pixels (1200 x
        // 1600 at density 2), and returns null until that render is cached.
        waitUntil { shownPage() != null }
        // Copied, so that later comparisons use the page as it looked before any annotation,
        // whatever the cache later does with its own bitmap.
        val before = shownPage()!!.copy(Bitmap.Config.ARGB_8888, false)
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        // Fails unless the controller accepts the tool, then settles.
        fun tool(tool: AnnotationTool) = assertTrue(fragment.annotationCreationController!!.changeAnnotationCreationMode(tool)).also { settle() }
        fun node(merged: Boolean = true, predicate: (SemanticsNode) -> Boolean) = activity.semanticsNodes(merged).first(predicate)

        // A standard stamp and a custom one, each picked after a tap.
        tool(AnnotationTool.STAMP)
        activity.tapPage(PointF(300f, 400f))
        // The first tap opens the stamp picker, and the Approved stamp is chosen by its
        // description.
        activity.clickDescribed("Approved")
        // A second tap opens the picker again, this time for a custom stamp whose text is set to
        // PAID and then accepted.
        activity.tapPage(PointF(300f, 250f))
        node { it.config.getOrNull(SemanticsProperties.Text)?.any { text -> text.text == "Create stamp" } == true }.config[SemanticsActions.OnClick].action!!()
        settle()
        node { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("PAID"))
        settle()
        // The accept button, inside the tagged box.
        node(merged = false) { it.config.getOrNull(SemanticsProperties.TestTag) == "fab_accept_custom_stamp" }.children.single().config[SemanticsActions.OnClick].action!!()
        settle()
        // A redaction dragged over text.
        tool(AnnotationTool.REDACTION)
        val page = PageTouches(activity, 600f, 800f)
        // Runs along the words' line at y = 607, from x = 130 to 190, inside the text.
        page.drag(PointF(130f, 607f), PointF(190f, 607f))
        // A sound recorded between two taps.
        tool(AnnotationTool.SOUND)
        activity.tapPage(PointF(300f, 100f))
        activity.tapPage(PointF(300f, 100f))

        val annotations = document.annotationProvider.getAnnotations(0)
        // Annotations are listed in the order they were created.
        assertEquals(listOf(AnnotationType.STAMP, AnnotationType.STAMP, AnnotationType.REDACT, AnnotationType.SOUND), annotations.map { it.type })
        // Compares the current bitmap with before inside box, flipping y because PDF y grows
        // upward. For example, a box with top 600 and bottom 580 at density 2 checks rows 400 to
        // 439.
        fun Bitmap.changedIn(box: RectF) = ((box.left * density).toInt() until (box.right * density).toInt()).any { x ->
            (((800 - box.top) * density).toInt() until ((800 - box.bottom) * density).toInt()).any { y -> getPixel(x, y) != before.getPixel(x, y) }
        }
        // Waits for a rerender that shows every annotation inside its own bounding box.
        waitUntil { shownPage()?.let { shown -> annotations.all { shown.changedIn(it.boundingBox) } } == true }
        fragment.save()
        // The file is read again until it parses with four annotations on page 0; a failed or
        // partial read counts as not saved yet.
        waitUntil { runCatching { Loader.loadPDF(file).use { it.getPage(0).annotations.size } }.getOrNull() == 4 }
        // Every saved annotation carries a normal appearance stream.
        Loader.loadPDF(file).use { saved -> assertTrue(saved.getPage(0).annotations.all { it.normalAppearanceStream != null }) }
    }
}

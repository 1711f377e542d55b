package com.pspdfkit.ui

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.PageTouches
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.WORDS
import com.pspdfkit.jetpack.compose.clickDescribed
import com.pspdfkit.jetpack.compose.hasText
import com.pspdfkit.jetpack.compose.semanticsNodes
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.tapPage
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.jetpack.compose.wordsPdf
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import kotlin.math.roundToInt
import org.apache.pdfbox.Loader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class AnnotationCreationModeTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun theMenusAnnotationItemOpensTheToolsAndAnUnderlineDragMarksTheWords() {
        val activity = activities.activity()
        val state = activity.showDocument(wordsPdf())
        val document = state.fragment.document!!

        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        // The markup group's button shows its first tool.
        assertTrue(activity.hasText("highlight"))
        assertTrue(state.fragment.requirePdfFragment().annotationCreationController!!.changeAnnotationCreationMode(AnnotationTool.UNDERLINE))
        settle()

        fun centre(word: String, char: Int) =
            document.getPageTextRects(0, WORDS.indexOf(word) + char, 1).single().let { PointF(it.centerX(), it.centerY()) }
        val page = PageTouches(activity, 600f, 800f)
        val from = centre("brave", 2)
        val to = centre("new", 1)
        page.touch(MotionEvent.ACTION_DOWN, from)
        page.touch(MotionEvent.ACTION_MOVE, PointF((from.x + to.x) / 2, from.y))
        page.touch(MotionEvent.ACTION_UP, to)
        val underline = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(AnnotationType.UNDERLINE, underline.type)
        val words = listOf("brave", "new").flatMap { document.getPageTextRects(0, WORDS.indexOf(it), it.length) }
        assertEquals(words, underline.rects)
    }

    @Test
    fun newStampsARedactionAndASoundAreDrawnOnTheShownPageAndSaved() {
        val activity = activities.activity()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The custom stamp's accept button carries its test tag in debuggable apps only.
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes.also { Thread.sleep(5) }
        })
        val file = wordsPdf()
        val state = activity.showDocument(file)
        val fragment = state.fragment.requirePdfFragment()
        val document = fragment.document!!
        val density = Resources.getSystem().displayMetrics.density
        fun shownPage(): Bitmap? =
            fragment.renderingCache.getBitmap(InternalPageRenderConfig(document, 0, (600 * density).roundToInt(), (800 * density).roundToInt(), true))
        waitUntil { shownPage() != null }
        val before = shownPage()!!.copy(Bitmap.Config.ARGB_8888, false)
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        fun tool(tool: AnnotationTool) = assertTrue(fragment.annotationCreationController!!.changeAnnotationCreationMode(tool)).also { settle() }
        fun node(merged: Boolean = true, predicate: (SemanticsNode) -> Boolean) = activity.semanticsNodes(merged).first(predicate)

        // A standard stamp and a custom one, each picked after a tap.
        tool(AnnotationTool.STAMP)
        activity.tapPage(PointF(300f, 400f))
        activity.clickDescribed("Approved")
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
        page.touch(MotionEvent.ACTION_DOWN, PointF(130f, 607f))
        page.touch(MotionEvent.ACTION_MOVE, PointF(160f, 607f))
        page.touch(MotionEvent.ACTION_UP, PointF(190f, 607f))
        // A sound recorded between two taps.
        tool(AnnotationTool.SOUND)
        activity.tapPage(PointF(300f, 100f))
        activity.tapPage(PointF(300f, 100f))

        val annotations = document.annotationProvider.getAnnotations(0)
        assertEquals(listOf(AnnotationType.STAMP, AnnotationType.STAMP, AnnotationType.REDACT, AnnotationType.SOUND), annotations.map { it.type })
        fun Bitmap.changedIn(box: RectF) = ((box.left * density).toInt() until (box.right * density).toInt()).any { x ->
            (((800 - box.top) * density).toInt() until ((800 - box.bottom) * density).toInt()).any { y -> getPixel(x, y) != before.getPixel(x, y) }
        }
        waitUntil { shownPage()?.let { shown -> annotations.all { shown.changedIn(it.boundingBox) } } == true }
        fragment.save()
        waitUntil { runCatching { Loader.loadPDF(file).use { it.getPage(0).annotations.size } }.getOrNull() == 4 }
        Loader.loadPDF(file).use { saved -> assertTrue(saved.getPage(0).annotations.all { it.normalAppearanceStream != null }) }
    }
}

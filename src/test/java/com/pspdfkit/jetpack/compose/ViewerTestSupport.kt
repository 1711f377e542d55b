/*
 * Test helpers for Robolectric tests of the Compose PDF viewer. They build small PDFs with PDFBox
 * in temporary files, swap the licence features, prepare activities and drive the UI. showDocument
 * and showFragment call waitUntil, which runs the main looper until the fragment has a loaded
 * document; waitUntil and settle are the only places where these tests run the looper forward.
 * semanticsNodes walks the Compose roots of every window, and PageTouches turns PDF points into
 * touches on the page overlay. ViewerRule and LicenceRule reset shared state after each test.
 */
package com.pspdfkit.jetpack.compose

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PointF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.views.page.PAGE_OVERLAY_TEST_TAG
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
import com.pspdfkit.ui.PdfFragment
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.math.min

/** A PDF written by [build]. */
internal fun pdf(build: (PDDocument) -> Unit): File =
    File.createTempFile("document", ".pdf").also { file ->
        file.deleteOnExit()
        // The document is saved into the temp file just before use closes it, so build must make
        // all of its changes inside the callback; the temp file is deleted when the JVM exits.
        PDDocument().use { document ->
            build(document)
            document.save(file)
        }
    }

/** A PDF of [pages] A4 pages titled [title], to which [build] adds. */
internal fun pdfFile(pages: Int = 2, title: String = "Quarterly report", build: (PDDocument) -> Unit = {}): File =
    pdf { document ->
        repeat(pages) { document.addPage(PDPage(PDRectangle.A4)) }
        // The title is set before build runs, so build can still overwrite it.
        document.documentInformation.title = title
        build(document)
    }

/** A PDF of one page of [size] points, to which [build] adds. */
internal fun pagePdf(size: PDRectangle = PDRectangle(600f, 800f), build: (PDDocument, PDPage) -> Unit = { _, _ -> }): File =
    pdf { document -> PDPage(size).also { document.addPage(it); build(document, it) } }

/** The line that [wordsPdf] writes. */
internal const val WORDS = "Hello brave new World"

/** A 600 x 800 point page with [WORDS] in 20 point Helvetica from (100, 600), to which [build] adds. */
internal fun wordsPdf(build: (PDDocument, PDPage) -> Unit = { _, _ -> }): File =
    pagePdf { document, page ->
        PDPageContentStream(document, page).use {
            // PDF text space counts upward from the bottom-left, so the baseline at y = 600 lies
            // 200 points below the top of the 800 point page.
            it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 20f); it.newLineAtOffset(100f, 600f)
            it.showText(WORDS); it.endText()
        }
        build(document, page)
    }

/** Hands [Modules] features licensed for everything (at the start where [licensed], else on [grant]); afterwards the unlicensed ones. */
class LicenceRule(private val licensed: Boolean = true) : ExternalResource() {
    /**
     * Replaces the process-wide Modules.features, so every caller sees all features licensed until
     * after() resets them.
     */
    fun grant() {
        Modules.features = object : Features() {
            override fun hasLicenseFeature(feature: NativeLicenseFeatures) = true
        }
    }

    override fun before() {
        if (licensed) grant()
    }

    /**
     * Runs even when the test fails, so a grant never carries over into the next test.
     */
    override fun after() {
        Modules.features = Features()
    }
}

/** Lets the sound tool record: a microphone, its permission and a slow source of samples (all ones). */
internal fun FragmentActivity.allowRecording() {
    // Both settings go through Robolectric shadows, so the app's checks see a device that has a
    // microphone and a granted RECORD_AUDIO permission.
    shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
    shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // The source is static on ShadowAudioRecord and outlives the test; AnnotationCreationModeTest
    // clears it in tearDown.
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            // Sleeping 5 ms on each read stops a blocking read loop from spinning, and makes the
            // recorded length grow with wall time.
            Thread.sleep(5)
            // Fills exactly the requested slice and reports it as fully read, so every read
            // succeeds with non-silent data.
            audioData.fill(1, offsetInBytes, offsetInBytes + sizeInBytes)
            return sizeInBytes
        }
    })
}

/** A set-up FragmentActivity in [theme]. */
internal fun themedActivity(theme: Int = R.style.Theme_AppCompat_Light): FragmentActivity =
    Robolectric.buildActivity(FragmentActivity::class.java).also { it.get().setTheme(theme) }.setup().get()

/**
 * Makes the FragmentActivities of a test; afterwards destroys them and lets their background work finish, so that no
 * Compose work is left pending into the next test.
 */
class ViewerRule : ExternalResource() {
    // Every controller made by controller(), in the order it was made; after() tears each one
    // down.
    private val controllers = mutableListOf<ActivityController<FragmentActivity>>()

    /**
     * Compose's main dispatcher outlives a test, yet Robolectric drops the main looper's messages between tests: if an
     * earlier test ended with a dispatch posted, the dispatcher still counts it as scheduled, posts no other, and no
     * LaunchedEffect (e.g. DocumentView's fragment transaction) would run. Runs its dispatch, which clears that mark.
     */
    override fun before() {
        // Takes the interceptor from the Main dispatcher's context and runs its private
        // dispatchCallback directly, through reflection, on the test thread.
        ReflectionHelpers.getField<Runnable>(AndroidUiDispatcher.Main[ContinuationInterceptor], "dispatchCallback").run()
    }

    // setup() takes the activity through create, start and resume before the controller is
    // recorded.
    fun controller(): ActivityController<FragmentActivity> =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controllers += it }

    fun activity(): FragmentActivity = controller().get()

    override fun after() {
        // Each step is wrapped separately, so an activity that fails to pause or stop is still
        // destroyed, and one failing controller does not stop the rest.
        controllers.forEach { runCatching { it.pause().stop() }; runCatching { it.destroy() } }
        // 50 rounds of 20 ms of looper time and a 10 ms real sleep come to one second of looper
        // time and half a second of wall time. This gives background threads time to post their
        // results and the looper time to run them.
        repeat(50) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}

/** Runs the main looper (and the work it waits for) until [condition] holds. */
internal fun waitUntil(condition: () -> Boolean) {
    // Sixty seconds of wall time. Once it passes, check throws IllegalStateException("Timed
    // out."), so a condition that never holds fails the test instead of hanging it.
    val deadline = System.currentTimeMillis() + 60_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out." }
        // Each round moves the looper clock 20 ms, which runs the messages now due, then sleeps 5
        // ms so background threads can post their work.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/** Lets pending frames and transactions run. */
internal fun settle() = repeat(10) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

/**
 * Returns the first ComposePdfFragment among the activity's fragments, or null while none has been
 * added.
 */
internal fun FragmentActivity.viewer(): ComposePdfFragment? =
    supportFragmentManager.fragments.filterIsInstance<ComposePdfFragment>().firstOrNull()

/** The Compose nodes on screen (in every window, so dialogs and popups too), [merged] as a user sees them. */
internal fun FragmentActivity.semanticsNodes(merged: Boolean = true): List<SemanticsNode> {
    // Collects the nodes depth first, each parent before its children.
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
    // WindowManagerGlobal is a hidden class, so both it and getWindowViews are reached through
    // reflection; each window's view tree is then searched for Compose roots.
    val windowManager = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
    return ReflectionHelpers.callInstanceMethod<List<View>>(windowManager, "getWindowViews")
        .flatMap { it.descendants() }.filterIsInstance<ViewRootForTest>()
        .flatMap { all(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode) }
}

/**
 * True only when some node's text list has an entry exactly equal to text; a partial match does
 * not count.
 */
internal fun FragmentActivity.hasText(text: String) =
    semanticsNodes().any { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

/** Taps the first page shown, [pageWidth] x [pageHeight] PDF points, at [point] (PDF points). */
internal fun FragmentActivity.tapPage(point: PointF, pageWidth: Float = 600f, pageHeight: Float = 800f) =
    PageTouches(this, pageWidth, pageHeight).run { touch(MotionEvent.ACTION_DOWN, point); touch(MotionEvent.ACTION_UP, point) }

/** Clicks the node described as [description]. */
internal fun FragmentActivity.clickDescribed(description: String) {
    // first throws NoSuchElementException when no node carries the description; a node without any
    // description is treated as having an empty list.
    val node = semanticsNodes().first { description in (it.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) }
    // checkNotNull fails when the node has no click action, instead of silently clicking nothing;
    // settle then runs the frames that the click causes.
    checkNotNull(node.config.getOrNull(SemanticsActions.OnClick)?.action).invoke()
    settle()
}

/** This view and all views inside it, depth first. */
internal fun View.descendants(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.descendants() }?.toList() ?: emptyList())

/** Shows [file] in a DocumentView (under a MainToolbar where [toolbar]) and waits for its document. */
@OptIn(ExperimentalPSPDFKitApi::class)
internal fun FragmentActivity.showDocument(file: File, toolbar: Boolean = false): DocumentState {
    // Assigned during the first composition, so reading it before setContent has composed would
    // throw.
    lateinit var state: DocumentState
    setContent {
        state = rememberDocumentState(Uri.fromFile(file))
        if (toolbar) {
            Column {
                MainToolbar(documentState = state)
                DocumentView(state)
            }
        } else {
            DocumentView(state)
        }
    }
    // state.fragment can throw until the fragment exists, so a failure counts as not loaded yet.
    waitUntil { runCatching { state.fragment.document != null }.getOrDefault(false) }
    return state
}

/** Adds [fragment] to the activity's content and waits for its document. */
internal fun <T : PdfFragment> FragmentActivity.showFragment(fragment: T): T {
    // commitNow adds the fragment synchronously, so it is attached before the wait for its
    // document starts.
    supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    waitUntil { fragment.document != null }
    return fragment
}

/** Touches, in page points, on the shown page overlay of a [width] x [height] point page that the viewer fits and centres. */
internal class PageTouches(private val activity: FragmentActivity, private val width: Float, private val height: Float) {
    /**
     * The overlay's window bounds are read once, when the object is made, so a later layout change
     * needs a new PageTouches.
     */
    private val bounds = activity.semanticsNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == PAGE_OVERLAY_TEST_TAG }.boundsInWindow
    /**
     * The smaller ratio makes the whole page fit: a 600 x 800 page in a 1200 x 1200 overlay is
     * scaled by min(2, 1.5) = 1.5.
     */
    private val scale = min(bounds.width / width, bounds.height / height)
    private var downTime = 0L

    /** Where [point] lies in the overlay. */
    fun inOverlay(point: PointF) =
        PointF((bounds.width - width * scale) / 2 + point.x * scale, (bounds.height - height * scale) / 2 + (height - point.y) * scale)

    fun touch(action: Int, point: PointF, settle: Boolean = true) {
        // inOverlay centres the scaled page and flips y, because PDF y grows upward. With the 1.5
        // scale above, the horizontal margin is (1200 - 900) / 2 = 150, so page point (100, 600)
        // maps to (150 + 150, (800 - 600) * 1.5) = (300, 300).
        val at = inOverlay(point)
        val time = SystemClock.uptimeMillis()
        // Only a down starts a gesture, so the moves and the up that follow all carry the down's
        // time as their downTime, as one gesture requires.
        if (action == MotionEvent.ACTION_DOWN) downTime = time
        // The overlay offset is added to the overlay's window position and the event is sent to
        // the decor view, so it takes the normal dispatch path; the event is recycled after
        // dispatch.
        MotionEvent.obtain(downTime, time, action, bounds.left + at.x, bounds.top + at.y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
        if (settle) settle()
    }

    /** A finger's drag from [from] to [to]: the down, eight equal moves 16 ms apart with the main looper run between them, the up. */
    fun drag(from: PointF, to: PointF) {
        // Nothing is settled between steps, so idle frames do not split the gesture; the moves are
        // spaced 16 ms apart, about one frame each.
        touch(MotionEvent.ACTION_DOWN, from, settle = false)
        for (step in 1..8) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            // Step 8 lands exactly on to. From (550, y) to (50, y), each step moves 62.5 points.
            touch(MotionEvent.ACTION_MOVE, PointF(from.x + (to.x - from.x) * step / 8, from.y + (to.y - from.y) * step / 8), settle = false)
        }
        // Only the up settles, which lets the results of the finished gesture run.
        touch(MotionEvent.ACTION_UP, to)
    }
}

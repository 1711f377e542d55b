package com.pspdfkit.jetpack.compose

import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.views.page.PAGE_OVERLAY_TEST_TAG
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.math.min

/** A PDF of [pages] A4 pages titled [title]. */
internal fun pdfFile(pages: Int = 2, title: String = "Quarterly report"): File =
    File.createTempFile("document", ".pdf").also { file ->
        PDDocument().use { document ->
            repeat(pages) { document.addPage(PDPage(PDRectangle.A4)) }
            document.documentInformation.title = title
            document.save(file)
        }
    }

/**
 * Makes the FragmentActivities of a test; afterwards destroys them and lets their background work finish, so that no
 * Compose work is left pending into the next test.
 */
class ViewerRule : ExternalResource() {
    private val controllers = mutableListOf<ActivityController<FragmentActivity>>()

    /**
     * Compose's main dispatcher outlives a test, yet Robolectric drops the main looper's messages between tests: if an
     * earlier test ended with a dispatch posted, the dispatcher still counts it as scheduled, posts no other, and no
     * LaunchedEffect (e.g. DocumentView's fragment transaction) would run. Runs its dispatch, which clears that mark.
     */
    override fun before() {
        ReflectionHelpers.getField<Runnable>(AndroidUiDispatcher.Main[ContinuationInterceptor], "dispatchCallback").run()
    }

    fun controller(): ActivityController<FragmentActivity> =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controllers += it }

    fun activity(): FragmentActivity = controller().get()

    override fun after() {
        controllers.forEach { runCatching { it.pause().stop() }; runCatching { it.destroy() } }
        repeat(50) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}

/** Runs the main looper (and the work it waits for) until [condition] holds. */
internal fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out." }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/** Lets pending frames and transactions run. */
internal fun settle() = repeat(10) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

internal fun FragmentActivity.viewer(): ComposePdfFragment? =
    supportFragmentManager.fragments.filterIsInstance<ComposePdfFragment>().firstOrNull()

/** The Compose nodes on screen (in every window, so dialogs and popups too), [merged] as a user sees them. */
internal fun FragmentActivity.semanticsNodes(merged: Boolean = true): List<SemanticsNode> {
    fun roots(view: View): List<ViewRootForTest> =
        listOfNotNull(view as? ViewRootForTest) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
    val windowManager = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
    return ReflectionHelpers.callInstanceMethod<List<View>>(windowManager, "getWindowViews").flatMap(::roots)
        .flatMap { all(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode) }
}

internal fun FragmentActivity.hasText(text: String) =
    semanticsNodes().any { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

/** Taps the first page shown, [pageWidth] x [pageHeight] PDF points, at [point] (PDF points). */
internal fun FragmentActivity.tapPage(point: PointF, pageWidth: Float = 600f, pageHeight: Float = 800f) {
    val overlay = semanticsNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == PAGE_OVERLAY_TEST_TAG }.boundsInWindow
    val scale = min(overlay.width / pageWidth, overlay.height / pageHeight)
    val x = overlay.left + (overlay.width - pageWidth * scale) / 2 + point.x * scale
    val y = overlay.top + (overlay.height - pageHeight * scale) / 2 + (pageHeight - point.y) * scale
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val time = SystemClock.uptimeMillis()
        MotionEvent.obtain(time, time, action, x, y, 0).also { window.decorView.dispatchTouchEvent(it) }.recycle()
        settle()
    }
}

/** Clicks the node described as [description]. */
internal fun FragmentActivity.clickDescribed(description: String) {
    val node = semanticsNodes().first { description in (it.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) }
    checkNotNull(node.config.getOrNull(SemanticsActions.OnClick)?.action).invoke()
    settle()
}

/*
 * Drives the example activity in a Robolectric test with native graphics on a fixed 411 × 731 dp
 * mdpi screen. It launches the activity with the PDF file named by a system property and pumps the
 * main looper until the viewer fragment has a document. It then redraws the window into a bitmap
 * until the page shows, and saves the bitmap as a PNG. Both waits share one start-relative
 * deadline: 30 s for loading, then 60 s more for drawing. Each wait ends early once its condition
 * holds.
 */
package com.pspdfkit.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.ui.PdfUiFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs [ExampleActivity] under Robolectric on the PDF given with `-Dpdf=<path>` and writes a screenshot to
 * `target/example.png` (see the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class RunExample {
    @Test
    fun run() {
        // Made absolute so the file URI does not depend on the working directory; a missing
        // property fails with IllegalArgumentException.
        val pdf = File(requireNotNull(System.getProperty("pdf")) { "Give the PDF with -Dpdf=<path>." }).absoluteFile
        val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java).setData(Uri.fromFile(pdf))
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // composition has run before polling starts.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        // A lambda rather than a value, because the viewer fragment may be added only after later
        // looper passes; it gives null until then.
        val viewer = { activity.supportFragmentManager.fragments.filterIsInstance<PdfUiFragment>().firstOrNull() }
        val deadline = System.currentTimeMillis() + 30_000
        // Ends when the viewer reports a document or 30 seconds have passed; on timeout the test
        // carries on, and the screenshot may show no page.
        while (viewer()?.document == null && System.currentTimeMillis() < deadline) {
            // Each pass advances the main looper's clock by 50 ms and runs the messages due in
            // that time, then sleeps so work on other threads can progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // Wait until the first page is drawn: the middle of the page view no longer shows the background of its corner.
        val view = activity.window.decorView
        // Sized to the whole window, so the page view's window coordinates below index straight
        // into it.
        val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val pageView = viewer()?.pdfFragment?.view
        // Stays (0, 0) when there is no page view; drawn then stays false and the loop runs to its
        // deadline.
        val location = IntArray(2).also { pageView?.getLocationInWindow(it) }
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
            view.draw(Canvas(screenshot))
            // Example: a page view at (0, 56) of 411 × 675 px compares the pixel (205, 393) with
            // the pixel (1, 57).
            val drawn = pageView != null && screenshot.getPixel(location[0] + pageView.width / 2, location[1] + pageView.height / 2) !=
                screenshot.getPixel(location[0] + 1, location[1] + 1)
        } while (!drawn && System.currentTimeMillis() < deadline + 60_000)
        // Relative to the test's working directory, made absolute only for the printed path.
        val file = File("target/example.png").absoluteFile
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream even when
        // compress throws.
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}

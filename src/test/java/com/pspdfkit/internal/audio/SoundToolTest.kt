/*
 * Drives the sound tool end to end in the viewer activity. With recording allowed, a tap in
 * annotation editing starts a recording at that point, a second tap ends it and adds a sound
 * annotation, and outside editing a tap on the icon plays it back. A listener on Robolectric's
 * AudioTrack shadow gathers the played bytes to compare them with the recorded data, and tearDown
 * removes it together with the fake microphone source.
 */
package com.pspdfkit.internal.audio

import android.graphics.PointF
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.ViewerRule
import com.pspdfkit.jetpack.compose.allowRecording
import com.pspdfkit.jetpack.compose.pdfFile
import com.pspdfkit.jetpack.compose.settle
import com.pspdfkit.jetpack.compose.showDocument
import com.pspdfkit.jetpack.compose.tapPage
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.waitUntil
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class SoundToolTest {
    @get:Rule val activities = ViewerRule()
    @get:Rule val licence = LicenceRule()

    private val played = ByteArrayOutputStream()
    /**
     * Appends every chunk written to any AudioTrack.
     */
    private val onPlayed = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played.write(data) }

    @After
    fun tearDown() {
        ShadowAudioTrack.removeAudioDataListener(onPlayed)
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun theSoundToolRecordsWhereThePageIsTappedAndATapOnTheSoundPlaysIt() {
        val activity = activities.activity()
        activity.allowRecording()
        ShadowAudioTrack.addAudioDataListener(onPlayed)
        val file = pdfFile(pages = 1)
        val state = activity.showDocument(file)
        val fragment = state.fragment.requirePdfFragment()
        val audio = fragment.audioModeManager!!
        // Toggling this menu option enters annotation editing, and the same toggle before the last
        // tap leaves it.
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        assertTrue(fragment.annotationCreationController!!.changeAnnotationCreationMode(AnnotationTool.SOUND))
        settle()

        // A4 is 595 x 842 points.
        val point = PointF(300f, 400f)
        // The page size in points lets tapPage map the page point onto the view.
        activity.tapPage(point, 595f, 842f)
        waitUntil { audio.state == SoundAnnotationState.RECORDING && audio.offsetMs > 0 }
        // A second tap ends the recording.
        activity.tapPage(point, 595f, 842f)
        // After the second tap exactly one annotation exists on page 0: the recorded sound.
        val sound = fragment.document!!.annotationProvider.getAnnotations(0).single() as SoundAnnotation
        // The icon is centred on the tapped point (within a pixel of the view).
        assertEquals(300f, sound.boundingBox.centerX(), 1f)
        assertEquals(400f, sound.boundingBox.centerY(), 1f)
        val recorded = requireNotNull(sound.audioData)
        assertTrue(recorded.isNotEmpty())

        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        settle()
        activity.tapPage(point, 595f, 842f)
        waitUntil { audio.state == SoundAnnotationState.PLAYING }
        // Every recorded byte must have been written to the audio track.
        assertEquals(recorded.size, played.size())
    }
}

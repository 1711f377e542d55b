/*
 * Tests recording into and playback from sound annotations through AudioModeManager with
 * Robolectric's audio shadows. setUp writes a one-page A4 PDF holding one sound annotation. It
 * also registers a listener that gathers every byte written to an AudioTrack, so the length played
 * can be compared with the data recorded. tearDown removes that listener and the fake microphone
 * source. idleUntil runs the main looper in rounds for the work that each test must wait for.
 */
package com.pspdfkit.internal.audio

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.jetpack.compose.pagePdf
import com.pspdfkit.jetpack.compose.themedActivity
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSound
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioModeManagerTest {
    private lateinit var activity: FragmentActivity
    private lateinit var file: File
    private val played = ByteArrayOutputStream()
    /**
     * Appends every chunk written to any AudioTrack, in order.
     */
    private val onPlayed = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ ->
        played.write(data)
    }

    /** A page with one sound annotation: a second of 16-bit signed samples at 8 kHz. */
    @Before
    fun setUp() {
        activity = themedActivity()
        file = pagePdf(PDRectangle.A4) { _, page ->
            val sound = COSStream().apply {
                // The 16000 bytes at 2 bytes a sample give 8000 samples, one second at rate 8000;
                // the byte values count up and wrap.
                setItem(COSName.TYPE, COSName.SOUND)
                setInt(COSName.R, 8000)
                setInt(COSName.B, 16)
                setName(COSName.E, "Signed")
                createOutputStream().use { it.write(ByteArray(16000) { i -> i.toByte() }) }
            }
            // The sound stream is set under the Sound key by hand, on a 20-point square near the
            // lower left corner.
            page.annotations.add(PDAnnotationSound().apply { rectangle = PDRectangle(50f, 50f, 20f, 20f); cosObject.setItem(COSName.SOUND, sound) })
        }
        ShadowAudioTrack.addAudioDataListener(onPlayed)
    }

    @After
    fun tearDown() {
        ShadowAudioTrack.removeAudioDataListener(onPlayed)
        // Clearing the source keeps one test's fake microphone out of the next test.
        ShadowAudioRecord.clearSource()
    }

    private fun open(): PdfDocument = PdfDocumentLoader.openDocument(activity, Uri.fromFile(file))

    /**
     * Runs the main looper up to 200 times with 10 ms pauses, about two seconds, and returns as
     * soon as the condition holds. It never fails on its own and leaves that to the asserts that
     * follow.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun aSoundRecordedAfterTheMicrophoneIsGrantedIsAddedToThePageAndPlaysBack() {
        // The fake microphone waits 5 ms for each read, fills the requested range with ones and
        // always reports a full read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                audioData.fill(1, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        val audio = Manifest.permission.RECORD_AUDIO
        // Denying the permission first makes startRecording ask for it, which the test then reads
        // back.
        shadowOf(activity.application).denyPermissions(audio)
        val document = open()
        val manager = AudioModeManager(activity, document)
        // RectF order is left, top, right, bottom, with a top of 200 above a bottom of 180 in page
        // space.
        val annotation = SoundAnnotation(0, RectF(100f, 200f, 120f, 180f))
        manager.startRecording(annotation, activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // The test grants the permission and hands the result to the activity itself, as the
        // system would.
        shadowOf(activity.application).grantPermissions(audio)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil { manager.state == SoundAnnotationState.RECORDING && manager.offsetMs > 0 }

        manager.stop()
        // Stopping adds the very same object to page 0, after the sound annotation that was
        // already there.
        assertSame(annotation, document.annotationProvider.getAnnotations(0).last())
        val recorded = requireNotNull(annotation.audioData)
        assertTrue(recorded.isNotEmpty())

        manager.play(annotation)
        assertEquals(SoundAnnotationState.PLAYING, manager.state)
        // Every recorded byte must reach the AudioTrack, as counted by the listener.
        assertEquals(recorded.size, played.size())
    }

    @Test
    fun aPausedPlaybackIsRestoredAfterRecreation() {
        val document = open()
        val annotation = document.annotationProvider.getAnnotations(0).single() as SoundAnnotation
        val manager = AudioModeManager(activity, document)
        // Playback starts 250 ms in and is paused; its state goes into a Bundle before the manager
        // is released.
        manager.play(annotation, offsetMs = 250)
        manager.pause()
        val pausedAt = manager.offsetMs
        val saved = Bundle().also { manager.onSaveInstanceState(it) }
        manager.release()

        // The saved state goes through a Parcel as it does when the activity is recreated.
        val parcel = Parcel.obtain()
        saved.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Setting the class loader lets the Bundle read back the manager's own saved types.
        val restoredState = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = javaClass.classLoader }
        parcel.recycle()

        val restored = AudioModeManager(activity, document)
        restored.onRestoreInstanceState(restoredState)
        // The state is restored on the looper, so the test waits until it leaves STOPPED.
        idleUntil { restored.state != SoundAnnotationState.STOPPED }
        assertEquals(SoundAnnotationState.PLAYING_PAUSED, restored.state)
        assertSame(annotation, restored.annotation)
        assertEquals(pausedAt, restored.offsetMs)
    }
}

/*
 * Runs one state machine for sound annotations. record and play both call stop first, so at most
 * one recorder or player exists, and any recording in progress is written into its own annotation
 * before anything else starts. The state moves between STOPPED, RECORDING, RECORDING_PAUSED,
 * PLAYING and PLAYING_PAUSED. A recording is written into its annotation in big-endian form on
 * pause, on stop and on save. Restoring looks the annotation up again off the main thread and
 * re-enters record or play with the saved flags.
 */
package com.pspdfkit.internal.audio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentManager
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.audio.playback.AudioPlayer
import com.pspdfkit.internal.audio.recording.AudioRecorder
import com.pspdfkit.internal.permission.AndroidPermissionHandler
import com.pspdfkit.internal.permission.PermissionProvider
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.threading.safelyDispose
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Records into and plays the sound annotations of [document], one at a time; its [state] is kept across the
 * recreation of the screen that holds it through [onSaveInstanceState] and [onRestoreInstanceState]. Call [release]
 * when that screen goes.
 */
internal class AudioModeManager(private val context: Context, private val document: PdfDocument) {
    var state: SoundAnnotationState = SoundAnnotationState.STOPPED
        private set

    /** The annotation being recorded or played. */
    var annotation: SoundAnnotation? = null
        private set

    private var recorder: AudioRecorder? = null
    private var player: AudioPlayer? = null
    /**
     * This is the pending lookup from onRestoreInstanceState; it is kept so that it can be
     * cancelled.
     */
    private var restoring: Disposable? = null

    /** Where playback is (or was paused), or how long the recording is. */
    val offsetMs: Int
        get() = player?.positionMs
            ?: recorder?.let { it.recordedData.size / AudioRecorder.BYTES_PER_SAMPLE * 1000 / AudioRecorder.SAMPLE_RATE }
            ?: 0

    /**
     * The entry for the sound tool of annotation creation mode: once the microphone permission is granted (it is asked
     * for through the permission handler where missing), [annotation] goes onto its page and recording into it starts.
     */
    fun startRecording(annotation: SoundAnnotation, fragmentManager: FragmentManager) {
        AndroidPermissionHandler.recordAudioPermissionHandler.requestPermissions(
            context, fragmentManager, PermissionProvider.implementation(context),
        ) { granted ->
            if (granted) {
                // A new recording starts from no samples and starts at once; record first adds the
                // annotation to its page.
                record(annotation, ByteArray(0), resume = true)
            } else {
                PdfLog.i(LOG_TAG, "Sound annotations are recorded only with the microphone permission.")
            }
        }
    }

    /**
     * The sound tool's tap at [pdfPoint] (PDF points) of the page [pageIndex]: ends the recording going on, or else
     * records into a new sound annotation there.
     */
    fun recordAt(pageIndex: Int, pdfPoint: PointF, fragmentManager: FragmentManager) {
        // A tap while recording, whether paused or not, only finishes that recording and creates
        // no new annotation.
        if (state == SoundAnnotationState.RECORDING || state == SoundAnnotationState.RECORDING_PAUSED) return stop()
        val half = ICON_SIZE / 2
        // PDF y grows upward, so the top is y plus half. A tap at (100, 200) gives left 84, top
        // 216, right 116 and bottom 184.
        startRecording(SoundAnnotation(pageIndex, RectF(pdfPoint.x - half, pdfPoint.y + half, pdfPoint.x + half, pdfPoint.y - half)), fragmentManager)
    }

    @SuppressLint("MissingPermission") // Only reached after the permission was granted.
    private fun record(annotation: SoundAnnotation, initialData: ByteArray, resume: Boolean) {
        // Stopping first writes any recording in progress into its own annotation and frees a
        // player before this annotation takes over.
        stop()
        // A restored annotation is already on its page, so only a new one is added.
        if (!annotation.isAttached) document.annotationProvider.addAnnotationToPage(annotation)
        this.annotation = annotation
        // When resume is false, the recorder holds the earlier samples but opens the microphone
        // only on resume().
        recorder = AudioRecorder(initialData).also { if (resume) it.start() }
        state = if (resume) SoundAnnotationState.RECORDING else SoundAnnotationState.RECORDING_PAUSED
    }

    /** Pauses a recording (and writes what was recorded into the annotation) or a playback. */
    fun pause() {
        when (state) {
            SoundAnnotationState.RECORDING -> {
                recorder?.pause()
                // Because the recording is written here, the annotation holds everything recorded
                // so far even if the manager is never stopped.
                writeRecording()
                state = SoundAnnotationState.RECORDING_PAUSED
            }
            SoundAnnotationState.PLAYING -> {
                player?.pause()
                state = SoundAnnotationState.PLAYING_PAUSED
            }
            else -> Unit
        }
    }

    @SuppressLint("MissingPermission") // A paused recording was started with the permission.
    fun resume() {
        when (state) {
            SoundAnnotationState.RECORDING_PAUSED -> {
                recorder?.start()
                state = SoundAnnotationState.RECORDING
            }
            SoundAnnotationState.PLAYING_PAUSED -> {
                player?.play()
                state = SoundAnnotationState.PLAYING
            }
            else -> Unit
        }
    }

    /** Plays [annotation] from [offsetMs], or only gets it ready there (paused) unless [resume]. */
    fun play(annotation: SoundAnnotation, offsetMs: Int = 0, resume: Boolean = true) {
        stop()
        // An annotation without audio data leaves the manager stopped.
        val data = annotation.audioData ?: return
        val playable = when {
            // PDF 16-bit samples are big-endian while the player takes little-endian ones, so each
            // pair is swapped; 8-bit raw samples play unchanged.
            annotation.sampleSize == 16 && annotation.audioEncoding == SoundAnnotation.ENCODING_SIGNED -> swapBytes(data)
            annotation.sampleSize == 8 && annotation.audioEncoding == SoundAnnotation.ENCODING_RAW -> data
            else -> {
                PdfLog.w(LOG_TAG, "Sounds of ${annotation.sampleSize}-bit ${annotation.audioEncoding} samples can't be played.")
                // stop has already run, so an unplayable format leaves the state STOPPED.
                return
            }
        }
        this.annotation = annotation
        // The completion callback calls stop, so at the end of the sound the player is released
        // and the state returns to STOPPED.
        val player = AudioPlayer(playable, annotation.sampleRate, annotation.channels, annotation.sampleSize) { stop() }
        this.player = player
        if (resume) {
            player.play(offsetMs)
            state = SoundAnnotationState.PLAYING
        } else {
            player.seekTo(offsetMs)
            state = SoundAnnotationState.PLAYING_PAUSED
        }
    }

    /** Ends a recording (writing it into the annotation) or a playback. */
    fun stop() {
        recorder?.let {
            // Pausing joins the recording thread, so the data written next includes the last
            // buffer read.
            it.pause()
            writeRecording()
        }
        player?.release()
        // These are cleared only after writeRecording, because it reads both the recorder and the
        // annotation.
        recorder = null
        player = null
        annotation = null
        state = SoundAnnotationState.STOPPED
    }

    fun release() {
        // A restore still in flight is cancelled so that it cannot start recording or playback
        // after release.
        restoring = restoring.safelyDispose()
        stop()
    }

    /** What is recorded or played, with its position, as the state to restore; what was recorded is written first. */
    fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved while stopped, so nothing is restored.
        val annotation = annotation ?: return
        // On restore, a recording continues from the annotation's data, so that data must hold
        // everything recorded up to now.
        if (recorder != null) writeRecording()
        val isRecording = state == SoundAnnotationState.RECORDING || state == SoundAnnotationState.RECORDING_PAUSED
        val isResumed = state == SoundAnnotationState.RECORDING || state == SoundAnnotationState.PLAYING
        // For a recording, offsetMs is its length; restore uses the offset only for playback.
        outState.putParcelable(STATE_AUDIO, AudioState(annotation, isRecording, isResumed, offsetMs))
    }

    /** Finds the saved annotation in the document again and goes on recording or playing it where it was. */
    fun onRestoreInstanceState(savedState: Bundle) {
        val audioState = BundleCompat.getParcelable(savedState, STATE_AUDIO, AudioState::class.java) ?: return
        // Any earlier restore is disposed so that two lookups cannot both start something.
        restoring = restoring.safelyDispose()
        restoring = audioState.getAnnotationAsync(document.asInternalDocument())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ annotation ->
                if (audioState.isRecording) {
                    // The stored big-endian audio is swapped back to the recorder's little-endian
                    // layout so that new samples follow it.
                    record(annotation, annotation.audioData?.let(::swapBytes) ?: ByteArray(0), audioState.isResumed)
                } else {
                    // Playback resumes at the saved offset, or waits there paused if it was
                    // paused.
                    play(annotation, audioState.offsetMs, audioState.isResumed)
                }
            }, { PdfLog.e(LOG_TAG, "The sound annotation could not be found again.", it) })
    }

    /** The recorded samples go into the annotation as the PDF holds them: 16-bit signed, big-endian. */
    private fun writeRecording() {
        val data = recorder?.recordedData ?: return
        annotation?.setAudioData(swapBytes(data), AudioRecorder.SAMPLE_RATE, 16, 1, SoundAnnotation.ENCODING_SIGNED)
    }

    private companion object {
        const val LOG_TAG = "PSPDF.AudioModeManager"
        const val STATE_AUDIO = "PSPDF.AudioModeManager.STATE_AUDIO"

        /** The side of a new sound annotation's icon, in PDF points. */
        const val ICON_SIZE = 32f

        /** Little-endian 16-bit samples to big-endian ones, and back. */
        fun swapBytes(data: ByteArray): ByteArray = ByteArray(data.size).also {
            // Swaps each byte pair, so 01 02 03 04 becomes 02 01 04 03; applying it twice gives
            // back the input.
            for (i in 0 until data.size - 1 step 2) {
                it[i] = data[i + 1]
                it[i + 1] = data[i]
            }
        }
    }
}

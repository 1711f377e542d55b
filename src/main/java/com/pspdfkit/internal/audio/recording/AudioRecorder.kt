/*
 * Captures the microphone into an in-memory buffer that grows across start and pause cycles. start
 * opens a new AudioRecord and a reading thread. pause clears the volatile flag and joins that
 * thread, which stops and releases its AudioRecord. The reading thread and callers of recordedData
 * share the buffer, so both lock on it.
 */
package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.annotation.RequiresPermission
import com.pspdfkit.utils.PdfLog
import java.io.ByteArrayOutputStream

/**
 * Records the microphone as 16-bit signed mono samples (little-endian, as Android gives them) at [SAMPLE_RATE], after
 * [initialData] (a recording being continued). Reading runs on a thread of its own until [pause].
 */
internal class AudioRecorder(initialData: ByteArray = ByteArray(0)) {
    /**
     * Earlier samples come first, so a continued recording appends to them.
     */
    private val recorded = ByteArrayOutputStream().apply { write(initialData) }
    private var thread: Thread? = null

    @Volatile
    private var recording = false

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    fun start() {
        // A second start while recording returns here and opens no second AudioRecord.
        if (recording) return
        // The buffer holds at least 100 ms of audio, 22050 / 10 * 2 = 4410 bytes, or more if the
        // device's minimum is larger.
        val bufferSize = maxOf(
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
            SAMPLE_RATE / 10 * BYTES_PER_SAMPLE,
        )
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
        )
        audioRecord.startRecording()
        // The flag is set before the thread starts so that its loop runs.
        recording = true
        thread = Thread({
            val buffer = ByteArray(bufferSize)
            while (recording) {
                val read = audioRecord.read(buffer, 0, buffer.size)
                // A negative read is an error code; the loop ends and the AudioRecord is released.
                if (read < 0) {
                    PdfLog.w(LOG_TAG, "The microphone could not be read: $read")
                    break
                }
                synchronized(recorded) { recorded.write(buffer, 0, read) }
            }
            audioRecord.stop()
            audioRecord.release()
        }, "pspdfkit-audio-recording").apply { start() }
    }

    /** Stops reading the microphone; what was recorded stays, and [start] continues after it. */
    fun pause() {
        recording = false
        // Joining makes sure the thread's last write is done and the AudioRecord is released
        // before pause returns.
        thread?.join()
        thread = null
    }

    /** The samples recorded so far. */
    val recordedData: ByteArray
        get() = synchronized(recorded) { recorded.toByteArray() }

    companion object {
        const val SAMPLE_RATE = 22050
        const val BYTES_PER_SAMPLE = 2
        private const val LOG_TAG = "PSPDF.AudioRecorder"
    }
}

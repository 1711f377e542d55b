/*
 * A sound annotation whose samples and their format are native properties. The format getters are
 * read-only and fall back to defaults when unset: rate 0, 8-bit samples, one channel and Raw
 * encoding. setAudioData is the only writer, and it sets the data and all four format values in
 * one call so they describe the same samples.
 */
package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

class SoundAnnotation(pageIndex: Int, boundingBox: RectF) : Annotation(pageIndex) {
    init {
        this.boundingBox = boundingBox
    }

    override fun getType(): AnnotationType = AnnotationType.SOUND

    /** The samples as the PDF holds them (multi-byte samples big-endian), or null before anything was recorded. */
    val audioData: ByteArray?
        get() = getProperty(NativeAnnotation.PROPERTY_SOUND_DATA, ByteArray::class.java)

    /** Samples per second. */
    val sampleRate: Int
        get() = getProperty(NativeAnnotation.PROPERTY_SOUND_SAMPLE_RATE, Int::class.javaObjectType) ?: 0

    /** Bits per sample. */
    val sampleSize: Int
        get() = getProperty(NativeAnnotation.PROPERTY_SOUND_SAMPLE_SIZE, Int::class.javaObjectType) ?: 8

    /**
     * Reads 1 when unset.
     */
    val channels: Int
        get() = getProperty(NativeAnnotation.PROPERTY_SOUND_CHANNELS, Int::class.javaObjectType) ?: 1

    /** How samples are stored: [ENCODING_RAW] (unsigned) or [ENCODING_SIGNED] (two's complement), as the PDF names it. */
    val audioEncoding: String
        get() = getProperty(NativeAnnotation.PROPERTY_SOUND_ENCODING, String::class.java) ?: ENCODING_RAW

    /**
     * The caller must pass values that match the data. For example, one second at 8000 Hz with
     * 16-bit samples and 2 channels is 8000 × 2 × 2 = 32000 bytes. The properties are written one
     * after another, data first.
     */
    fun setAudioData(audioData: ByteArray, sampleRate: Int, sampleSize: Int, channels: Int, audioEncoding: String) {
        setProperty(NativeAnnotation.PROPERTY_SOUND_DATA, audioData)
        setProperty(NativeAnnotation.PROPERTY_SOUND_SAMPLE_RATE, sampleRate)
        setProperty(NativeAnnotation.PROPERTY_SOUND_SAMPLE_SIZE, sampleSize)
        setProperty(NativeAnnotation.PROPERTY_SOUND_CHANNELS, channels)
        setProperty(NativeAnnotation.PROPERTY_SOUND_ENCODING, audioEncoding)
    }

    companion object {
        /**
         * The encoding names stored in the encoding property, compared as plain strings.
         */
        const val ENCODING_RAW: String = "Raw"
        const val ENCODING_SIGNED: String = "Signed"
    }
}

/*
 * Wraps a static-mode AudioTrack that is loaded with the whole sound at construction. play, pause
 * and seekTo move its playback head. The position comes from the head while playing and from a
 * stored value otherwise. A notification marker at the last frame calls onCompleted once playback
 * reaches the end.
 */
package com.pspdfkit.internal.audio.playback

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

/**
 * Plays PCM samples ([data], little-endian where a sample has two bytes) from memory, calling [onCompleted] on the
 * main thread when the end was played.
 */
internal class AudioPlayer(data: ByteArray, private val sampleRate: Int, channels: Int, sampleSize: Int, onCompleted: () -> Unit) {
    /**
     * The frame count is the byte count over the bytes per frame: 88200 bytes of 16-bit stereo, at
     * 4 bytes a frame, give 22050 frames.
     */
    private val frameCount = data.size / (channels * sampleSize / 8)
    /**
     * In static mode the buffer holds the entire sound (at least one byte), and nothing is
     * streamed later.
     */
    private val track = AudioTrack(
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build(),
        AudioFormat.Builder()
            .setSampleRate(sampleRate)
            .setEncoding(if (sampleSize == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(if (channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO)
            .build(),
        maxOf(data.size, 1),
        AudioTrack.MODE_STATIC,
        AudioManager.AUDIO_SESSION_ID_GENERATE,
    ).apply {
        write(data, 0, data.size)
        // The marker at frameCount makes onMarkerReached fire once the last frame has played.
        notificationMarkerPosition = frameCount
        setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(track: AudioTrack) = onCompleted()

            override fun onPeriodicNotification(track: AudioTrack) = Unit
        })
    }

    /** Where playback is, or was paused. */
    var positionMs: Int = 0
        get() = if (isPlaying) (track.playbackHeadPosition.toLong() * 1000 / sampleRate).toInt() else field
        private set

    val isPlaying: Boolean
        get() = track.playState == AudioTrack.PLAYSTATE_PLAYING

    /** Moves a paused or stopped playback to [ms]. */
    fun seekTo(ms: Int) {
        positionMs = ms
        // Long arithmetic keeps large offsets from overflowing. For example, 2000 ms at 22050 Hz
        // is 44100 frames, which is clamped to the sound's frame count.
        track.playbackHeadPosition = (ms.toLong() * sampleRate / 1000).toInt().coerceIn(0, frameCount)
    }

    /** Plays from [fromMs]. */
    fun play(fromMs: Int = positionMs) {
        seekTo(fromMs)
        track.play()
    }

    fun pause() {
        if (!isPlaying) return
        // The position is read before pausing, because afterwards isPlaying is false and
        // positionMs would return the old stored value.
        positionMs = (track.playbackHeadPosition.toLong() * 1000 / sampleRate).toInt()
        track.pause()
    }

    fun release() {
        track.release()
    }
}

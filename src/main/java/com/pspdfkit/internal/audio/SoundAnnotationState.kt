/*
 * Stopped, plus recording and playing states, each with a paused variant.
 */
package com.pspdfkit.internal.audio

internal enum class SoundAnnotationState {
    STOPPED,
    RECORDING,
    RECORDING_PAUSED,
    PLAYING,
    PLAYING_PAUSED
}

/*
 * Converts color ints to and from "#RRGGBB" strings for serialization, writing only the low six
 * hex digits, so alpha is dropped on output and forced to 0xff on input.
 */
package com.pspdfkit.internal.contentediting.customserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ColorSerializer : KSerializer<Int> {
    const val PREFIX = '#'
    /** RRGGBB, AA is always taken from alpha channel which is currently always 0xff, because alpha is not supported. */
    const val SUPPORTED_DIGITS = 6
    const val BASE = 16

    override val descriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeString(
            buildString(SUPPORTED_DIGITS + 1) {
                append(PREFIX)
                // toUInt keeps opaque colors from printing a minus sign: 0xFF00FF00 gives
                // "ff00ff00", trimmed to "00ff00", while 0x0A pads to "00000a".
                append(value.toUInt().toString(BASE).takeLast(SUPPORTED_DIGITS).padStart(SUPPORTED_DIGITS, '0'))
            },
        )
    }

    override fun deserialize(decoder: Decoder): Int {
        // "#00ff00" yields 0x00ff00, and OR-ing the alpha mask gives 0xFF00FF00.
        return decoder.decodeString().takeLast(SUPPORTED_DIGITS).toInt(BASE) or 0xff000000.toInt()
    }
}

/*
 * A half-open range: start 3 with length 4 gives end 7, covering positions 3 to 6.
 */
package com.pspdfkit.datastructures

/** [length] positions from [startPosition]; [endPosition] is exclusive. */
data class Range(val startPosition: Int, val length: Int) {
    val endPosition: Int
        get() = startPosition + length
}

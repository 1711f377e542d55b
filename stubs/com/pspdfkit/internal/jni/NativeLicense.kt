// Stands in for the native engine's licence, which cannot be had here. No licence key exists, so
// this licence supports no feature and grants no signature component. `Features`
// (internal/utilities/Features.kt) stays the only gate that asks it.
package com.pspdfkit.internal.jni

import java.util.EnumSet

class NativeLicense private constructor() {
    /** Whether the licence grants every feature of [features]: never, as no licence is present. */
    fun supportsFeatures(@Suppress("UNUSED_PARAMETER") features: EnumSet<NativeLicenseFeatures>): Boolean = false

    /** Which signature components the licence grants: none. */
    fun signatureFeatureAvailability(): NativeSignatureFeatureAvailability = NativeSignatureFeatureAvailability.NONE

    companion object {
        private val LICENSE = NativeLicense()

        /** The licence in force. */
        @JvmStatic
        fun license(): NativeLicense = LICENSE
    }
}

// Stands in for the native engine's answer to which signature component a licence grants, which
// cannot be had here.
package com.pspdfkit.internal.jni

/** The signature component a licence grants: none, legacy signatures or electronic signatures. */
enum class NativeSignatureFeatureAvailability {
    NONE,
    LEGACYSIGNATURES,
    ELECTRONICSIGNATURES,
}

// Stands in for the native engine's list of licensable features, which cannot be had here.
package com.pspdfkit.internal.jni

/** The features a licence may grant. */
enum class NativeLicenseFeatures {
    ANNOTATION_EDITING,
    ANNOTATION_REPLIES,
    ACRO_FORMS,
    CONTENT_EDITING,
    DIGITAL_SIGNATURES,
    ELECTRONIC_SIGNATURES,
    MEASUREMENT_TOOLS,
    REDACTION,
}

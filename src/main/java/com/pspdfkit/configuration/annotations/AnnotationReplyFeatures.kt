/*
 * Three levels of reply access: write, read only, or off.
 */
package com.pspdfkit.configuration.annotations

/** Whether annotation replies can be written, only read, or are off. */
enum class AnnotationReplyFeatures {
    ENABLED,
    READ_ONLY,
    DISABLED,
}

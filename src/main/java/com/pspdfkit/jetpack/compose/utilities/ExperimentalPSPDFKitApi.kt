package com.pspdfkit.jetpack.compose.utilities

/**
 * Marks the Compose API that may still change; callers opt in with `@OptIn(ExperimentalPSPDFKitApi::class)`.
 */
@RequiresOptIn(message = "This Compose API is experimental and may change.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
public annotation class ExperimentalPSPDFKitApi

package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Whether signatures can be added: the signature tool must be usable under the licence and the
 * document configuration of [configuration].
 */
internal fun isSignatureFeatureAvailable(configuration: PdfActivityConfiguration, features: Features): Boolean =
    features.canUseAnnotationTool(configuration.configuration, AnnotationTool.SIGNATURE)

/** The outline needs no licence feature and no configuration. */
internal fun isOutlineFeatureAvailable(): Boolean = true

/** Document info needs no licence feature and no configuration. */
internal fun isDocumentInfoFeatureAvailable(): Boolean = true

/** Sharing needs no licence feature and no configuration. */
internal fun isShareFeatureAvailable(): Boolean = true

/** The reader view shows the document's text in a web view, so it needs a device with one. */
internal fun isReaderViewFeatureAvailable(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

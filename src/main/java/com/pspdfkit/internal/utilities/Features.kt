package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.util.EnumSet

/**
 * This class checks license features together with the current configuration and document permissions.
 *
 * License feature results are cached so repeated checks return immediately.
 *
 * You must call [release] to clear the cached license results.
 */
open class Features {
    /**
     * Each feature maps to the first result the native license gave. Entries stay until release(),
     * so a license change made later is not seen before then. All reads and writes go through the
     * synchronized hasLicenseFeature.
     */
    private val licenseCache: MutableMap<NativeLicenseFeatures, Boolean> = mutableMapOf()

    private fun canRecordAudio(): Boolean {
        return canRecordAudio(ApplicationContextProvider.getApplicationContext())
    }

    /**
     * Checks if annotation with given type is editable.
     *
     * @param configuration current PDF configuration.
     * @param annotation Annotation to be checked.
     * @return true if annotation is editable and false otherwise.
     */
    @Synchronized
    open fun canEditAnnotation(
        configuration: PdfConfiguration,
        annotation: Annotation
    ): Boolean {
        // The license check comes first. Without the annotation editing license, only signatures
        // can pass, and only with the electronic signatures license.
        if (!canEditAnnotationWithLicense(annotation)) {
            return false
        }
        val annotationType = annotation.type
        return canEditAnnotationType(configuration, annotationType)
    }

    /**
     * Checks if given annotation type is editable.
     *
     * @param configuration current PDF configuration.
     * @param annotationType Annotation type to be checked.
     * @return true if annotation type is editable and false otherwise.
     */
    @Synchronized
    open fun canEditAnnotationType(
        configuration: PdfConfiguration,
        annotationType: AnnotationType
    ): Boolean {
        val annotationsAndIsEnabled = canEditAnnotationsAndIsEnabled(configuration)
        if (!annotationsAndIsEnabled) {
            return false
        }

        // Redaction annotations additionally require the redaction license.
        if (annotationType == AnnotationType.REDACT &&
            !hasLicenseFeature(NativeLicenseFeatures.REDACTION)
        ) {
            return false
        }

        // Otherwise, check if annotation type is editable by configuration.
        val annotationTypes = configuration.editableAnnotationTypes
        // An empty set means no restriction. With an empty set, INK is editable. With {INK}, only
        // INK is.
        return annotationTypes.isEmpty() || annotationTypes.contains(annotationType)
    }

    /**
     * Checks if given annotation can be edited with current license.
     *
     * @param annotation An annotation to check.
     * @return true if annotation can be edited and false if it can not.
     */
    @Synchronized
    open fun canEditAnnotationWithLicense(annotation: Annotation): Boolean {
        // If annotations is not enabled then return if it's signature
        // to indicate if it could be edited.
        return if (!hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
            // Without the annotation editing license, non-signature annotations are never
            // editable.
            if (annotation.isSignature) {
                hasLicenseFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)
            } else {
                false
            }
        } else {
            // The measurement check runs before the redaction check, so an unlicensed measurement
            // fails even where redaction is licensed.
            if (annotation.isMeasurement &&
                !hasLicenseFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS)
            ) {
                return false
            }
            if (annotation.type == AnnotationType.REDACT) {
                return hasLicenseFeature(NativeLicenseFeatures.REDACTION)
            } else {
                true
            }
        }
    }

    /**
     * Checks if annotations are enabled and also checks current configuration.
     *
     * @param configuration current PDF configuration.
     * @return true if annotations are enabled, false otherwise.
     */
    @Synchronized
    open fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration): Boolean {
        // The electronic signatures license alone is enough to pass here.
        // hasAnnotationsLicenseAndIsEnabled instead requires the annotation editing license.
        return canEditAnnotationsOrSignaturesWithLicense() && configuration.isAnnotationEditingEnabled
    }

    /**
     * Checks if annotation editing or electronic signatures are licensed.
     *
     * @return true if annotations or electronic signatures are licensed, false otherwise.
     */
    @Synchronized
    open fun canEditAnnotationsOrSignaturesWithLicense(): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) ||
            hasLicenseFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)
    }

    /**
     * Checks if given annotation tool can be used.
     *
     * @param configuration current PDF configuration.
     * @param annotationTool The tool to check.
     * @return true if annotation tool can be used and false otherwise.
     */
    fun canUseAnnotationTool(
        configuration: PdfConfiguration,
        annotationTool: AnnotationTool
    ): Boolean {
        val annotationsAndIsEnabled: Boolean = canEditAnnotationsAndIsEnabled(configuration)
        if (!annotationsAndIsEnabled) return false
        // NONE is allowed whenever editing is enabled, whatever enabledAnnotationTools contains.
        if (annotationTool === AnnotationTool.NONE) return true

        val annotationTypes = configuration.editableAnnotationTypes
        val annotationTools = configuration.enabledAnnotationTools
        val annotationType = annotationTool.toAnnotationType()
        // An empty tool list means every tool is enabled, in the same way as an empty type list.
        val isEnabledAnnotationTool = annotationTools.isEmpty() || annotationTools.contains(annotationTool)
        // These tools return before the editableAnnotationTypes filter, so that filter never
        // restricts them.
        if (annotationTool === AnnotationTool.ERASER || annotationTool === AnnotationTool.ANNOTATION_MULTI_SELECTION) return isEnabledAnnotationTool
        // This passes for legacy or electronic signatures, and also skips the
        // editableAnnotationTypes filter.
        if (annotationTool === AnnotationTool.SIGNATURE) return isElectronicSignaturesAvailable() && isEnabledAnnotationTool
        // Every remaining tool must map to an allowed type when the type list is not empty.
        if (annotationTypes.isNotEmpty() && !annotationTypes.contains(annotationType)) return false

        return when (annotationTool) {
            AnnotationTool.REDACTION ->
                isEnabledAnnotationTool && hasLicenseFeature(NativeLicenseFeatures.REDACTION)
            AnnotationTool.MAGIC_INK ->
                isEnabledAnnotationTool && ShapeDetector.isSupported()
            AnnotationTool.SOUND ->
                isEnabledAnnotationTool && canRecordAudio()
            AnnotationTool.MEASUREMENT_DISTANCE,
            AnnotationTool.MEASUREMENT_PERIMETER,
            AnnotationTool.MEASUREMENT_AREA_POLYGON,
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
            AnnotationTool.MEASUREMENT_AREA_RECT ->
                isEnabledAnnotationTool && hasMeasurementsLicenseAndIsEnabled(configuration)
            // Scale calibration ignores enabledAnnotationTools. Only the measurement license and
            // configuration decide it.
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION ->
                hasMeasurementsLicenseAndIsEnabled(configuration)
            else ->
                isEnabledAnnotationTool
        }
    }

    /**
     * Gets the availability of the Electronic Signature feature, including the individual components, considering the signatures force legacy flag.
     */
    @Synchronized
    open fun getElectronicSignatureFeatureAvailability(): NativeSignatureFeatureAvailability {
        // This is not cached. The native license is queried on every call.
        val availability = NativeLicense.license().signatureFeatureAvailability()

        // When legacy signatures are forced, electronic signatures are reported as legacy signatures.
        if (availability == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES &&
            Modules.getMetaData().forceLegacySignaturesFlag
        ) {
            return NativeSignatureFeatureAvailability.LEGACYSIGNATURES
        }
        return availability
    }

    /**
     * Checks if annotation replies are enabled in document and current configuration.
     *
     * @param configuration The annotation configuration.
     *
     * @return true if annotation replies are enabled, false otherwise.
     */
    @Synchronized
    fun hasAnnotationRepliesLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        // Any reply setting other than DISABLED counts as enabled.
        return hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_REPLIES) && configuration.annotationReplyFeatures !== AnnotationReplyFeatures.DISABLED
    }

    /**
     * Checks if annotations are enabled and also checks current configuration.
     *
     * @param configuration current PDF configuration.
     * @return true if annotations are enabled, false otherwise.
     */
    @Synchronized
    fun hasAnnotationsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && configuration.isAnnotationEditingEnabled
    }

    /**
     * Checks if content editing is enabled considering license.
     *
     * @param configuration current PDF configuration.
     * @return true if content editing is enabled, false otherwise.
     */
    fun hasContentEditingLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.CONTENT_EDITING) && configuration.isContentEditingEnabled
    }

    /**
     * Checks if it is only possible to create / view electronic signatures but not annotations.
     *
     * @return true if only electronic signatures available.
     */
    @Synchronized
    fun hasElectronicSignaturesButNotAnnotations(): Boolean {
        // True when signatures are available in either form, legacy or electronic, and annotation
        // editing is not licensed.
        return !hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) &&
            isElectronicSignaturesAvailable()
    }

    /**
     * Checks if forms are enabled in document and current configuration.
     *
     * @param configuration current PDF configuration.
     * @return true if forms are enabled, false otherwise.
     */
    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS) && configuration.isFormEditingEnabled
    }

    /**
     * Checks if current license has feature.
     *
     * @param feature The feature to check.
     * @return `true` if feature is supported, `false` otherwise.
     */
    @Synchronized
    open fun hasLicenseFeature(feature: NativeLicenseFeatures): Boolean {
        var result = licenseCache[feature]
        if (result == null) {
            // Each feature is queried on its own, as a one-element set, so the cached value
            // belongs to exactly that feature.
            result = NativeLicense.license().supportsFeatures(EnumSet.of(feature))
            licenseCache[feature] = result
        }
        return result
    }

    /**
     * Checks if measurements are enabled in document and current configuration.
     *
     * @param configuration current PDF configuration.
     * @return true if measurements are enabled, false otherwise.
     */
    @Synchronized
    fun hasMeasurementsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS) && configuration.isMeasurementsEnabled
    }

    /**
     * Check if component for receiving electronic signatures is available.
     *
     * @return `true` if components are available, `false` otherwise.
     */
    @Synchronized
    open fun isElectronicSignatureComponentAvailable(): Boolean {
        // This is false when legacy signatures are forced, even if the license grants electronic
        // signatures.
        return getElectronicSignatureFeatureAvailability() ===
            NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES
    }

    /**
     * Checks if signatures are available in any form, electronic or legacy.
     */
    fun isElectronicSignaturesAvailable(): Boolean {
        return getElectronicSignatureFeatureAvailability() !==
            NativeSignatureFeatureAvailability.NONE
    }

    /**
     * Checks if based on license and force flag, we are using legacy signatures.
     */
    fun isUsingLegacySignatures(): Boolean {
        return getElectronicSignatureFeatureAvailability() ===
            NativeSignatureFeatureAvailability.LEGACYSIGNATURES
    }

    /**
     * Clears the cached license feature results.
     */
    @Synchronized
    fun release() {
        // After this, every feature is queried from the native license again on its next check.
        licenseCache.clear()
    }

    /**
     * Checks if annotations are enabled in document and current configuration.
     *
     * @param document Document for which we need to check annotations permission.
     * @param configuration current PDF configuration.
     * @return true if annotations are enabled, false otherwise.
     */
    @Synchronized
    fun canEditAnnotationsAndIsEnabled(
        configuration: PdfConfiguration,
        document: PdfDocument?
    ): Boolean {
        // A document that is not an InternalPdfDocument always yields false, because read-only
        // state can only be read from that type.
        val internalDocument = document as? InternalPdfDocument
        return document != null && document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) && internalDocument != null && !internalDocument.isReadOnly && canEditAnnotationsAndIsEnabled(
            configuration
        )
    }

    /**
     * Checks if forms are enabled in document and current configuration.
     *
     * @param document Document for which we need to check forms permission.
     * @param configuration current PDF configuration.
     * @return true if forms are enabled, false otherwise.
     */
    @Synchronized
    fun hasFormsLicenseAndIsEnabled(
        configuration: PdfConfiguration,
        document: PdfDocument?
    ): Boolean {
        val internalDocument = document as? InternalPdfDocument
        // Unlike annotations, FILL_FORMS alone is enough here. ANNOTATIONS_AND_FORMS also
        // qualifies.
        return document != null && internalDocument != null && !internalDocument.isReadOnly && (document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) || document.hasPermission(
            DocumentPermissions.FILL_FORMS
        )) && hasFormsLicenseAndIsEnabled(configuration)
    }
}

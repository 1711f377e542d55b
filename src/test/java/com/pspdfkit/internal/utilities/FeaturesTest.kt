/*
 * Checks the licence gates of the features object: with no licence every raw feature check and
 * every derived gate answers false, and a licence alone does not open a gate that the
 * configuration switches off.
 */
package com.pspdfkit.internal.utilities

import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeaturesTest {
    /**
     * A configuration with the builder's defaults; the second test shows that annotation editing
     * is enabled in them.
     */
    private val configuration = PdfActivityConfiguration.Builder(ApplicationProvider.getApplicationContext()).build().configuration

    @Test
    fun everyLicenceCheckAnswersFalseWithoutALicence() {
        val features = Modules.getFeatures()
        // Goes through every native licence feature, so a newly added entry is covered too.
        NativeLicenseFeatures.entries.forEach { assertFalse(features.hasLicenseFeature(it)) }
        assertFalse(features.hasAnnotationsLicenseAndIsEnabled(configuration))
        assertFalse(features.hasContentEditingLicenseAndIsEnabled(configuration))
        assertFalse(features.canUseAnnotationTool(configuration, AnnotationTool.INK))
        assertFalse(features.isElectronicSignaturesAvailable())
    }

    @Test
    fun aLicensedGateStillFollowsTheConfiguration() {
        // Overriding only the raw feature check makes every licence answer yes, so what is left to
        // decide each gate is its configuration part.
        val licensed = object : Features() {
            override fun hasLicenseFeature(feature: NativeLicenseFeatures) = true
        }
        assertTrue(licensed.hasAnnotationsLicenseAndIsEnabled(configuration))
        assertFalse(licensed.hasAnnotationsLicenseAndIsEnabled(configuration.copy(isAnnotationEditingEnabled = false)))
    }
}

/*
 * A Robolectric test of which annotation tools the creation toolbar groups show, given the licence
 * features and the tools that the configuration enables. It replaces the global Modules.features
 * with one that lacks only redaction. It then builds an AnnotationCreationController and passes
 * the controller's isToolbarTool as the filter over the default groups. Finally it checks that a
 * tool barred by the licence cannot be activated.
 */
package com.pspdfkit.ui.toolbar

import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnnotationCreationToolbarTest {
    @get:Rule val licence = LicenceRule(licensed = false)

    @Test
    fun theToolbarGroupsTheToolsThatTheLicenceAndConfigurationAllowAndAHandlerCarriesOut() {
        // Licensed for everything but redaction.
        Modules.features = object : Features() {
            // Every feature but REDACTION reports as licensed.
            override fun hasLicenseFeature(feature: NativeLicenseFeatures) = feature != NativeLicenseFeatures.REDACTION
        }
        val enabled = listOf(AnnotationTool.HIGHLIGHT, AnnotationTool.REDACTION, AnnotationTool.INK, AnnotationTool.ERASER)
        val controller = AnnotationCreationController(PdfConfiguration(enabledAnnotationTools = enabled))
        // Of the four enabled tools, redaction drops out for the licence and ink for having no
        // page handler. That leaves highlight under markup and eraser under drawing, and groups
        // left with no tools are expected to vanish.
        val groups = annotationCreationToolbarGroups(DEFAULT_ANNOTATION_CREATION_GROUPS, controller::isToolbarTool)
        assertEquals(
            listOf(
                R.id.pspdf__annotation_creation_toolbar_group_markup to listOf(R.id.pspdf__annotation_creation_toolbar_item_highlight),
                // Ink has no page handler.
                R.id.pspdf__annotation_creation_toolbar_group_drawing to listOf(R.id.pspdf__annotation_creation_toolbar_item_eraser),
            ),
            groups.map { group -> group.groupId to group.tools.map { it.itemId } },
        )
        // Redaction is refused, and the active tool stays NONE.
        assertFalse(controller.changeAnnotationCreationMode(AnnotationTool.REDACTION))
        assertEquals(AnnotationTool.NONE, controller.activeAnnotationTool)
    }
}

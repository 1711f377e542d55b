/*
 * Checks that the viewer's toolbar shows the document title, ignores the button of an action the
 * licence disables, and opens the outline from its button.
 */
package com.pspdfkit.jetpack.compose

import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.ui.PdfActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class MainToolbarTest {
    @get:Rule val activities = ViewerRule()

    @Test
    fun showsTheTitleAndOpensTheViewOfAnEnabledActionOnly() {
        val activity = activities.activity()
        val state = activity.showDocument(pdfFile(title = "Field notes"), toolbar = true)
        // Seeing the title in the toolbar means the document has loaded.
        waitUntil { activity.hasText("Field notes") }

        // Without a licence, annotation editing is disabled: its click is ignored.
        activity.clickDescribed("Edit annotations")
        // No view is shown after the disabled action is clicked.
        assertNull(state.fragment.implementation.shownViewId)

        activity.clickDescribed("Outline")
        assertEquals(PdfActivity.MENU_OPTION_OUTLINE, state.fragment.implementation.shownViewId)
    }
}

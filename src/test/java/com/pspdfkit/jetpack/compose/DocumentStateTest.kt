/*
 * Checks that DocumentState.toggleView opens a view the fragment holds, closes it when called
 * again, and only logs a warning for a feature the licence leaves disabled. The loaded title is
 * checked first, because toggling waits on a loaded document.
 */
package com.pspdfkit.jetpack.compose

import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.ui.PdfActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@OptIn(ExperimentalPSPDFKitApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentStateTest {
    @get:Rule val activities = ViewerRule()

    @Test
    fun toggleViewOpensAndClosesAHeldViewAndWarnsForADisabledOne() {
        val state = activities.activity().showDocument(pdfFile(title = "Minutes"))
        // The title stays null until the document has loaded.
        waitUntil { state.title != null }
        assertEquals("Minutes", state.title)
        val implementation = state.fragment.implementation

        state.toggleView(PdfActivity.MENU_OPTION_SETTINGS)
        assertEquals(PdfActivity.MENU_OPTION_SETTINGS, implementation.shownViewId)
        // A second toggle of the same id closes the shown view.
        state.toggleView(PdfActivity.MENU_OPTION_SETTINGS)
        assertNull(implementation.shownViewId)

        // Annotation editing is licensed, and the licence stand-in grants nothing.
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        assertNull(implementation.shownViewId)
        // The warning is read from Robolectric's captured log under the tag
        // DocumentState.toggleView.
        assertTrue(ShadowLog.getLogsForTag("DocumentState.toggleView").any { it.msg == "Feature is either disabled or not available." })
    }
}

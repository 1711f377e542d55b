package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.activity.compose.setContent
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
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
        val file = pdfFile(title = "Minutes")
        lateinit var state: DocumentState
        activities.activity().setContent {
            state = rememberDocumentState(Uri.fromFile(file))
            DocumentView(state)
        }
        waitUntil { state.title != null }
        assertEquals("Minutes", state.title)
        val implementation = state.fragment.implementation

        state.toggleView(PdfActivity.MENU_OPTION_SETTINGS)
        assertEquals(PdfActivity.MENU_OPTION_SETTINGS, implementation.shownViewId)
        state.toggleView(PdfActivity.MENU_OPTION_SETTINGS)
        assertNull(implementation.shownViewId)

        // Annotation editing is licensed, and the licence stand-in grants nothing.
        state.toggleView(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS)
        assertNull(implementation.shownViewId)
        assertTrue(ShadowLog.getLogsForTag("DocumentState.toggleView").any { it.msg == "Feature is either disabled or not available." })
    }
}

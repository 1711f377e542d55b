package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView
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
        val file = pdfFile(title = "Field notes")
        lateinit var state: DocumentState
        val activity = activities.activity()
        activity.setContent {
            state = rememberDocumentState(Uri.fromFile(file))
            Column {
                MainToolbar(documentState = state)
                DocumentView(state)
            }
        }
        waitUntil { activity.hasText("Field notes") }

        // Without a licence, annotation editing is disabled: its click is ignored.
        activity.clickDescribed("Edit annotations")
        assertNull(state.fragment.implementation.shownViewId)

        activity.clickDescribed("Outline")
        assertEquals(PdfActivity.MENU_OPTION_OUTLINE, state.fragment.implementation.shownViewId)
    }
}

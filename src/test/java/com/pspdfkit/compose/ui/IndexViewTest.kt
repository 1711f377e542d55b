/*
 * Renders IndexView with the label "2 / 3" and zero padding inside a Box, using a Compose test
 * rule under Robolectric. It then checks that exactly that text is displayed on screen.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IndexViewTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun showsThePageLabel() {
        rule.setContent { Box { IndexView("2 / 3", PaddingValues()) } }
        rule.onNodeWithText("2 / 3").assertIsDisplayed()
    }
}

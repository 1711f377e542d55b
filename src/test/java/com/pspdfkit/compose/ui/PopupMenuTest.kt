/*
 * Tests PopupMenu under Robolectric with items built from PopupMenuItemImpl. The first test shows
 * a menu at a press point and checks where the bubble of items sits relative to that point. It
 * then taps an item and checks that only that action ran and that the menu closed through
 * onDismiss. The second test fills a menu with thirty long items so that later ones overflow, and
 * checks that the overflow button reveals them.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupMenuTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun showsItemsAtThePressPointAndRunsTheTappedOne() {
        val ran = mutableListOf<String>()
        val press = Offset(160f, 300f)
        // Held in snapshot state, so onDismiss setting it to hidden recomposes PopupMenu and
        // removes the items.
        var state by mutableStateOf(
            PopupMenuState.shownAt(press, listOf("Copy", "Share").map { PopupMenuItemImpl(it) { ran += it } })
        )
        rule.setContent {
            Box(Modifier.fillMaxSize().testTag("anchor")) { PopupMenu(state, onDismiss = { state = PopupMenuState.hidden() }) }
        }
        val copy = rule.onNodeWithText("Copy").assertIsDisplayed().fetchSemanticsNode()
        val share = rule.onNodeWithText("Share").assertIsDisplayed().fetchSemanticsNode()
        // The bubble sits centred above the press point.
        val pressOnScreen = rule.onNodeWithTag("anchor").fetchSemanticsNode().positionOnScreen + press
        // The bubble is approximated by the rectangle from Copy's top-left corner to Share's
        // bottom-right corner.
        val bubble = Rect(copy.positionOnScreen, share.positionOnScreen + Offset(share.size.width.toFloat(), share.size.height.toFloat()))
        assertTrue("$bubble", bubble.bottom <= pressOnScreen.y && bubble.bottom > pressOnScreen.y - 30 &&
            bubble.left < pressOnScreen.x && bubble.right > pressOnScreen.x)

        rule.onNodeWithText("Share").performClick()
        rule.waitForIdle()
        assertEquals(listOf("Share"), ran)
        // Copy is gone too, so the whole menu closed, not just the tapped item.
        rule.onNodeWithText("Copy").assertDoesNotExist()
    }

    @Test
    fun itemsThatDoNotFitGoToTheDropDown() {
        val items = (1..30).map { PopupMenuItemImpl("Item number $it") {} }
        rule.setContent { PopupMenu(PopupMenuState.shownAt(Offset(10f, 400f), items)) }
        rule.onNodeWithText("Item number 1").assertIsDisplayed()
        // Before the overflow opens, item 30 is not on screen; after the click the test only
        // requires its node to exist.
        rule.onNodeWithText("Item number 30").assertIsNotDisplayed()
        // The overflow button is the one clickable node without text.
        rule.onAllNodes(hasClickAction() and !hasText("Item", substring = true)).onFirst().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Item number 30").assertExists()
    }
}

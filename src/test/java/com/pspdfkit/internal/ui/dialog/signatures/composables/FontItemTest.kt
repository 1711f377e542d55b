/*
 * Checks that FontItem shrinks its text: inside a 240 dp box, a name too wide at 30 sp must be
 * laid out smaller and without visual overflow. The layout is read through the text node's
 * GetTextLayoutResult semantics action, which appends the current TextLayoutResult to the list
 * passed to it.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FontItemTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun textTooWideAtTheLargestSizeShrinksUntilItFits() {
        rule.setContent {
            // The 240 dp width is narrow enough that "Annabelle Smith" cannot fit at 30 sp.
            Box(Modifier.width(240.dp)) { FontItem("Annabelle Smith", true, {}, TextStyle(), 30.sp, 12.sp) }
        }
        rule.waitForIdle()
        val layouts = mutableListOf<TextLayoutResult>()
        // The action fills the list, and single() expects exactly one layout.
        rule.onNodeWithText("Annabelle Smith").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val layout = layouts.single()
        assertFalse(layout.hasVisualOverflow)
        // The style in the layout input carries the size actually used, which must be below 30 sp.
        assertTrue("size ${layout.layoutInput.style.fontSize}", layout.layoutInput.style.fontSize < 30.sp)
    }
}

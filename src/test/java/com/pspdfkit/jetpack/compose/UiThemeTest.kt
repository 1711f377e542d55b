/*
 * Checks that UiTheme hands its colour scheme through UiTheme.colors only to content composed
 * inside it. A scheme with a red main toolbar background is read inside the theme, while a read
 * made outside it, in the same composition, still returns defaultColorScheme().
 */
package com.pspdfkit.jetpack.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.v2.createComposeRule
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.internal.ui.theme.defaultColorScheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiThemeTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun uiThemeGivesItsColorsToWhatIsComposedInside() {
        val red = defaultColorScheme().let { it.copy(mainToolbar = it.mainToolbar.copy(backgroundColor = Color.Red)) }
        var inside: UiColorScheme? = null
        var outside: UiColorScheme? = null
        rule.setContent {
            outside = UiTheme.colors
            UiTheme(red) { inside = UiTheme.colors }
        }
        // Waits until composition is idle, so that both captured variables have been written
        // before they are compared.
        rule.waitForIdle()
        assertEquals(red, inside)
        assertEquals(defaultColorScheme(), outside)
    }
}

/*
 * Robolectric Compose tests of SettingsView, driven by a real SettingsViewModel. show initialises
 * the model with the given options and composes the view from the model's state, sending each
 * change back through updateOptions. Clicks go through Compose test finders by text, content
 * description or click action. The assertions then read the model's state, so they cover the
 * model's rules for options that are linked as well as which rows the view shows. options builds a
 * horizontal, per-page, double-page set with every menu item but presets and all snapping on.
 */
package com.pspdfkit.ui.settings

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.EnumSet

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class SettingsViewTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh model.
     */
    private val viewModel = SettingsViewModel()

    private fun show(options: SettingsOptions) {
        viewModel.init(options, null, rule.activity)
        rule.setContent {
            val state by viewModel.state.collectAsState()
            SettingsView(state, {}) { viewModel.updateOptions(it) }
        }
    }

    /**
     * The 0L timeout is the original value that the save test returns to. The EnumSet is mutable,
     * which lets the first test add PRESETS back to visibleItems.
     */
    private fun options(scrollMode: PageScrollMode = PageScrollMode.PER_PAGE, layoutMode: PageLayoutMode = PageLayoutMode.DOUBLE) =
        SettingsOptions(
            PageScrollDirection.HORIZONTAL, scrollMode, layoutMode, ThemeMode.DEFAULT, 0L,
            EnumSet.allOf(SettingsMenuItemType::class.java).apply { remove(SettingsMenuItemType.PRESETS) },
            snapToPoint = true, snapToSelf = true, showSmartGuides = true
        )

    @Test
    fun showsPresetsPageMiscAndSnappingSections() {
        show(options().apply { visibleItems.add(SettingsMenuItemType.PRESETS) })
        // Starting from horizontal per-page, choosing Vertical must also switch the scroll mode to
        // continuous.
        rule.onNodeWithContentDescription("Vertical").performClick()
        assertEquals(PageScrollMode.CONTINUOUS, viewModel.state.value.options.scrollMode)
        assertEquals(PageScrollDirection.VERTICAL, viewModel.state.value.options.scrollDirection)
        listOf("Page transition", "Page layout", "Scroll direction", "Theme", "Keep screen on", "Snap to point", "Show smart guides")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun choosingPerPageResetsTheLayoutToAuto() {
        show(options())
        // The first clickable node is the per-page button of the page transition row.
        rule.onAllNodes(hasClickAction())[0].performClick()
        // The options start with DOUBLE, so choosing per-page must replace the layout with AUTO.
        assertEquals(PageScrollMode.PER_PAGE, viewModel.state.value.options.scrollMode)
        assertEquals(PageLayoutMode.AUTO, viewModel.state.value.options.layoutMode)
    }

    @Test
    fun turningSnapToSelfOffTurnsSmartGuidesOff() {
        show(options())
        rule.onNodeWithText("Snap to self").performClick()
        val chosen = viewModel.state.value.options
        // Turning snap to self off must also turn smart guides off and remove their row from the
        // view.
        assertFalse(chosen.snapToSelf)
        assertFalse(chosen.showSmartGuides)
        rule.onNodeWithText("Show smart guides").assertDoesNotExist()
    }

    @Test
    fun saveFollowsWhetherTheOptionsDifferFromTheOriginal() {
        show(options())
        rule.onNodeWithText("Keep screen on").performClick()
        // Keep screen on stores Long.MAX_VALUE, which differs from the original 0L and so enables
        // save. The second click must make the options equal to the originals again, which
        // disables save.
        assertEquals(Long.MAX_VALUE, viewModel.state.value.options.screenTimeoutMillis)
        assertTrue(viewModel.state.value.saveEnabled)
        rule.onNodeWithText("Keep screen on").performClick()
        assertFalse(viewModel.state.value.saveEnabled)
    }

    @Test
    fun initHidesKeepScreenOnForOtherTimeoutsAndShowsContinuousWithTheAutoLayout() {
        // copy keeps everything else. init must turn DOUBLE into AUTO when the scroll mode is
        // continuous, and a 30 s timeout hides the keep-screen-on row.
        show(options(scrollMode = PageScrollMode.CONTINUOUS).copy(screenTimeoutMillis = 30_000L))
        rule.onNodeWithText("Keep screen on").assertDoesNotExist()
        assertEquals(PageLayoutMode.AUTO, viewModel.state.value.options.layoutMode)
    }
}

package com.pspdfkit.ui.settings

import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pspdfkit.configuration.PdfConfiguration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class SettingsDialogTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private var configuration = PdfConfiguration()

    private fun toggleAndSave(label: String) {
        rule.runOnUiThread {
            val window = rule.activity.window
            showSettingsDialog(rule.activity, rule.activity, settingsOptionsOf(configuration, window)) {
                configuration = it.applyTo(configuration, window)
            }
        }
        rule.onNodeWithText(label).performClick()
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitForIdle()
    }

    private fun keepsScreenOn() = rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun keepScreenOnSetsTheWindowFlagAndTurningItOffClearsIt() {
        toggleAndSave("Keep screen on")
        assertEquals(true, keepsScreenOn())
        toggleAndSave("Keep screen on")
        assertEquals(false, keepsScreenOn())
    }
}

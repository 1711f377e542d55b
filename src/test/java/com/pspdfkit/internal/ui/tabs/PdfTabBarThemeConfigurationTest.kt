/*
 * Checks that the tab bar theme configuration, built from an activity that uses the application
 * theme, resolves every colour and every size from the tab bar style, with sizes already converted
 * to pixels.
 */
package com.pspdfkit.internal.ui.tabs

import android.graphics.Color
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class PdfTabBarThemeConfigurationTest {

    @Test
    fun readsTheTabBarStyleOfTheAppTheme() {
        // The activity takes the application's theme from the manifest; its pspdf__tabBarStyle names PSPDFKit.TabBar.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val config = PdfTabBarThemeConfiguration(activity)

        assertEquals(Color.parseColor("#2B5BA8"), config.backgroundColor)
        assertEquals(Color.TRANSPARENT, config.tabColor)
        assertEquals(Color.parseColor("#40FFFFFF"), config.tabIndicatorColor)
        assertEquals(Color.parseColor("#C7D2E6"), config.tabTextColor)
        assertEquals(Color.WHITE, config.tabTextColorSelected)
        // xhdpi: 2 px per dp and per sp
        assertEquals(80, config.tabBarHeight)
        assertEquals(192, config.tabBarMinimumWidth)
        assertEquals(480, config.tabBarMaximumWidth)
        assertEquals(28, config.tabBarTextSize)
        assertEquals(2, config.tabBarItemMarginWidth)
    }
}

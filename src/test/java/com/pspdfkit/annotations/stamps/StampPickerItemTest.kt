/*
 * Checks under Robolectric that updatePickerItem turns a predefined stamp into a custom stamp
 * while keeping its base width. It also checks that the result round-trips through a Parcel equal
 * to itself. Finally, it checks that annotations created from it carry the new title, subtitle and
 * colour, while the base item still yields its predefined title.
 */
package com.pspdfkit.annotations.stamps

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.internal.ui.dialog.stamps.composables.updatePickerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StampPickerItemTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aCustomStampKeepsTheBaseSizeAndSurvivesAParcel() {
        val base = StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).withSize(120f, 40f).build()
        val item = updatePickerItem(context, Color.RED, "PAID", "today", base)
        assertTrue(item.isCustomStamp)
        assertEquals(120f, item.defaultPdfWidth)

        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // The read position must be rewound to the start before createFromParcel reads what
        // writeToParcel wrote.
        parcel.setDataPosition(0)
        assertEquals(item, StampPickerItem.CREATOR.createFromParcel(parcel))
        parcel.recycle()

        val annotation = item.createStampAnnotation(2)
        assertEquals(listOf("PAID", "today", Color.RED), listOf(annotation.title, annotation.subtitle, annotation.color))
        assertEquals("Approved", base.createStampAnnotation(0).title)
    }
}

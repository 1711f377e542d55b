/*
 * Counts a modifier chain's elements with foldIn to show that conditional adds its block only when
 * the condition holds. A false condition leaves one element and a true one gives two.
 */
package com.pspdfkit.compose.modifier

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

class ConditionalTest {
    private fun Modifier.count() = foldIn(0) { n, _ -> n + 1 }

    @Test
    fun appliesTheChosenBranchOnce() {
        val base = Modifier.padding(4.dp)
        assertEquals(1, base.conditional(false, { padding(2.dp) }).count())
        assertEquals(2, base.conditional(true, { padding(2.dp) }).count())
    }
}

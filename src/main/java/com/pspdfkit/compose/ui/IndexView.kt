package com.pspdfkit.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composes a view with the provided index and padding values.
 *
 * @param index the index to display.
 * @param paddingValues the padding values to apply to the view.
 */
@Composable
fun BoxScope.IndexView(
    index: String,
    paddingValues: PaddingValues
) {
    // Modifier order matters: the first padding sits outside the half-transparent black pill, the
    // second pads the text inside it.
    Text(
        text = index,
        modifier = Modifier
            .padding(paddingValues)
            .background(
                color = Color(0x80000000),
                shape = RoundedCornerShape(10.dp)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .align(Alignment.Center),
        color = Color.White,
        fontSize = 12.sp
    )
}

package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R

// Back arrow icon content for the custom stamp creator.
internal val customStampCreatorBackIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.pspdf__ic_arrow_back), "")
}

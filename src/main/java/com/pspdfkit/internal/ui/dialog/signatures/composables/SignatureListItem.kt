/*
 * Draws one signature row: an embedded SignatureView fills the row, and the whole row handles tap
 * and long-press callbacks. Checked rows get a background color taken from the theme, and
 * unchecked rows stay transparent.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.Signature

@Composable
internal fun SignatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    isChecked: Boolean,
    modifier: Modifier,
) {
    // The color is looked up again on each composition, using the theme of the current context.
    val checkedBackgroundColor = Color(getCheckedBackgroundColor(LocalContext.current))

    Row(
        modifier = modifier
            .combinedClickable(
                onClick = onSignatureClick,
                onLongClick = onSignatureLongClick
            )
            .background(
                color = if (isChecked) checkedBackgroundColor else Color.Transparent
            )
    ) {
        // The factory runs only when the view is created, so the signature is applied in update
        // instead.
        AndroidView(
            factory = { context ->
                SignatureView(context).apply {
                    id = R.id.pspdf__signature_view
                }
            },
            // Rows are reused by position, so the signature is set on every composition, not only
            // when the view is created.
            update = { it.setSignature(signature) },
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        )
    }
}

@ColorInt
private fun getCheckedBackgroundColor(context: Context): Int {
    // Reads the selected-item background attribute from the theme, with the translucent color
    // resource passed as the fallback.
    return ThemeUtils.getThemeColor(
        context,
        R.attr.pspdf__signatureListSelectedItemBackground,
        R.color.pspdf__color_translucent
    )
}

/*
 * Draws a header for a stamp grid as a single column with three parts. The first part is a title
 * row with the stamp icon and the create-stamp string. The second part is a row that shows the
 * given item through StampGridItem, followed by a chevron. The last part is a custom-stamp
 * description text. All spacing comes from a StampPickerValues built from the current context and
 * density. A preview composable feeds it a predefined APPROVED item.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem

@Composable
internal fun StampGridHeader(
    modifier: Modifier,
    item: StampPickerItem,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // This is rebuilt from the composition's context and density on each recomposition, and it
    // supplies every padding used below.
    val dimens = StampPickerValues(context, density)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = dimens.horizontalPadding, top = dimens.horizontalPadding, end = dimens.verticalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween has only one child to place here, so the inner title row sits at the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.pspdf__ic_stamp),
                    contentDescription = "",
                )
                // The gap between the icon and the title reuses horizontalPadding rather than a
                // separate value.
                Spacer(modifier = Modifier.width(dimens.horizontalPadding))
                Text(text = stringResource(id = R.string.pspdf__create_stamp))
            }
        }

        // Vertical padding on both sides separates the item row from the title above and the
        // description below.
        Row(
            modifier = Modifier.padding(top = dimens.verticalPadding, bottom = dimens.verticalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The caller's item is drawn with a plain Modifier, so this header gives it no size or
            // click handling of its own.
            StampGridItem(modifier = Modifier, item = item)
            Icon(painter = painterResource(id = R.drawable.pspdf__ic_chevron_right), contentDescription = "")
        }

        // headerPadding is applied equally above and below the description, and nothing follows it
        // in the column.
        Text(
            text = stringResource(id = R.string.pspdf__stamp_custom_description),
            modifier = Modifier.padding(top = dimens.headerPadding, bottom = dimens.headerPadding),
        )
    }
}

@Preview
@Composable
fun StampGridHeaderPreview() {
    val context = LocalContext.current
    // The preview creates a predefined APPROVED stamp from the preview context and builds it into
    // the StampPickerItem the header needs.
    val item = StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build()
    StampGridHeader(
        modifier = Modifier.fillMaxWidth(),
        item = item,
    )
}

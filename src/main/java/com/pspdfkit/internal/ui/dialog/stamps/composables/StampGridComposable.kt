package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

// Back arrow icon content for the stamp grid.
internal val stampGridBackIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.pspdf__ic_arrow_back), "")
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun StampGridComposable(
    title: String,
    stampPickerItems: List<StampPickerItem>,
    onItemClick: (StampPickerItem) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier
) {

    val context = LocalContext.current

    // Both lists are rebuilt on every recomposition. The split keeps the input order within each
    // group, and that order is the grid order.
    val existingStandardStampPickerItems = mutableListOf<StampPickerItem>()
    val existingCustomStampPickerItems = mutableListOf<StampPickerItem>()

    stampPickerItems.forEach { stampPickerItem ->
        if (stampPickerItem.isCustomStamp) {
            existingCustomStampPickerItems.add(stampPickerItem)
        } else {
            existingStandardStampPickerItems.add(stampPickerItem)
        }
    }

    // Only the first custom item is used, as the header entry; any further custom items are not
    // shown in this composable.
    val customStampToCreateNew = existingCustomStampPickerItems.firstOrNull()

    val stampPickerStyleHelper = StampPickerStyleHelper(context)
    val stampPickerValues = StampPickerValues(context, LocalDensity.current)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(
                        onClick = onBackClick,
                        modifier = Modifier.debugTestTag("custom_stamp_grid_back"),
                        content = stampGridBackIcon
                    )
                },
                backgroundColor = Color(stampPickerStyleHelper.primaryColor)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Without any custom item the header is left out, and the standard section starts
            // directly below the top bar. An empty input still shows the section title over an
            // empty grid.
            if (customStampToCreateNew != null) {
                StampGridHeader(
                    modifier = Modifier.clickable {
                        // The click passes the custom item itself, so the caller tells it apart
                        // from standard stamps by isCustomStamp.
                        onItemClick(customStampToCreateNew)
                    },
                    item = customStampToCreateNew
                )
            }
            Column(
                modifier = Modifier
                    .background(Color(stampPickerStyleHelper.gridBackground)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.pspdf__stamp_standard_section),
                    modifier = Modifier.padding(
                        start = stampPickerValues.horizontalPadding,
                        top = stampPickerValues.horizontalPadding,
                        end = stampPickerValues.horizontalPadding
                    )
                )
                // Two fixed columns filled row by row, so 5 standard items give 3 rows with one
                // cell in the last. The test tag index counts positions within the standard items
                // only, not within stampPickerItems.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(all = stampPickerValues.verticalPadding),
                    content = {
                        itemsIndexed(items = existingStandardStampPickerItems) { index, standardStampPickerItem ->
                            StampGridItem(
                                modifier = Modifier
                                    .padding(stampPickerValues.verticalPadding)
                                    .clickable {
                                        onItemClick(standardStampPickerItem)
                                    }
                                    .debugTestTag("existing_stamp_$index"),
                                item = standardStampPickerItem,
                            )
                        }
                    }
                )
            }
        }
    }
}

@Preview
@Composable
fun StampGridComposablePreview() {
    // Only one predefined stamp is given, so this preview shows no header.
    StampGridComposable(
        title = "Stamps",
        stampPickerItems = listOf(StampPickerItem.fromPredefinedType(LocalContext.current, PredefinedStampType.APPROVED).build()),
        onItemClick = {},
        onBackClick = {},
        modifier = Modifier.fillMaxWidth()
    )
}

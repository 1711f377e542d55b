/*
 * Shows the files held in an EmbeddedFilesState as a scrollable Compose list, or a centred
 * empty-state message when there are none. EmbeddedFilesComposable reads the files and theme from
 * the state, applies the theme background and horizontal padding, and builds one EmbeddedFileItem
 * per file. Each item shows the name and a size line from getHumanReadableFileSize, and taps go
 * back through onFileClick.
 */
package com.pspdfkit.internal.views.outline.embed

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import com.pspdfkit.R
import com.pspdfkit.document.files.EmbeddedFile

@Composable
internal fun EmbeddedFilesComposable(
    state: EmbeddedFilesState,
    onFileClick: (EmbeddedFile) -> Unit,
    modifier: Modifier,
) {
    // The context is read once here and reused for all string lookups and size formatting inside
    // the list items.
    val context = LocalContext.current
    val embeddedFiles = state.embeddedFiles
    // Without a theme configuration the composable returns before emitting anything, so not even
    // the empty-state text appears.
    val themeConfiguration = state.themeConfiguration ?: return

    Box(
        modifier = modifier
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__embedded_padding),
                end = dimensionResource(id = R.dimen.pspdf__embedded_padding),
            )
            .background(color = Color(themeConfiguration.backgroundColor)),
    ) {
        // A null list and an empty list both get the centred empty-state text.
        if (embeddedFiles.isNullOrEmpty()) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = context.getString(R.string.pspdf__embedded_files_empty),
            )
        } else {
            LazyColumn {
                // Each size label is the localized size prefix, ": ", then the formatted size; a
                // tap anywhere on the full-width row passes that file to onFileClick.
                items(embeddedFiles) { file ->
                    EmbeddedFileItem(
                        name = file.fileName,
                        size = context.getString(R.string.pspdf__size) + ": " + getHumanReadableFileSize(context, file.fileSize),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onFileClick(file) },
                    )
                    // A divider follows every row, the last one included.
                    Divider()
                }
            }
        }
    }
}

@Composable
internal fun EmbeddedFileItem(name: String, size: String, modifier: Modifier) {
    Box(
        modifier = modifier,
    ) {
        // Only vertical padding is set here; the horizontal inset comes from the outer Box.
        Column(
            modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.pspdf__embedded_item_padding),
                bottom = dimensionResource(id = R.dimen.pspdf__embedded_item_padding),
            ),
        ) {
            Text(
                text = name,
                style = TextStyle(color = Color.Black),
            )
            // Black at 40% alpha makes the size line lighter than the name; both colors are fixed
            // and ignore the theme configuration.
            Text(
                text = size,
                style = TextStyle(color = Color.Black.copy(alpha = 0.4f)),
            )
        }
    }
}

/**
 * Returns the file size formatted for display, or an "unknown" label when the size is -1.
 */
internal fun getHumanReadableFileSize(context: Context, fileSize: Long): String {
    return if (fileSize.toInt() == -1) {
        context.getString(R.string.pspdf__page_binding_unknown)
    } else {
        Formatter.formatShortFileSize(context, fileSize)
    }
}

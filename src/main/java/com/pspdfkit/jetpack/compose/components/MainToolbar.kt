/*
 * Builds a Compose top app bar for a PDF document from the menu configuration that the
 * DocumentState publishes. The default menu item ids are split two ways: items marked
 * show-as-action-always become toolbar icons, and every other item goes into an overflow dropdown.
 * Taps on either set are forwarded by id to the fragment implementation's
 * onOptionsItemSelectedById. A remembered expanded flag is shared by the more button and the
 * dropdown. A launched effect hooks the fragment's document-loaded callback, so each load
 * refreshes the configuration and with it the icons.
 */
package com.pspdfkit.jetpack.compose.components

import android.view.MenuItem
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.compose.theme.uiColors
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.menu.PdfActivityMenu
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import kotlinx.coroutines.launch

private const val LOG_TAG = "PSPDF.MainToolbar"

/**
 * Lists every hidden item with its tinted icon and title. A tap reaches onClick only when the
 * configuration reports the item enabled, so disabled items stay visible, do nothing and leave the
 * menu open.
 */
@Composable
private fun DropDownBox(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    configuration: PdfActivityMenuConfiguration,
    onClick: (Int) -> Unit
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(color = UiTheme.colors.mainToolbar.popup.backgroundColor)
    ) {
        // The hidden list is refiltered on each recomposition of the menu, so it always matches
        // the latest collected configuration.
        getHiddenMenu(configuration).forEach { item ->
            DropdownMenuItem(
                onClick = {
                    if (configuration.isMenuItemEnabled(item)) {
                        onClick(item)
                    }
                },
            ) {
                Image(
                    painter = painterResource(configuration.getMenuItemIconId(item)),
                    contentDescription = configuration.getMenuItemTitle(item),
                    alpha = configuration.getMenuItemIconAlpha(item),
                    colorFilter = ColorFilter.tint(Color(configuration.getMenuItemIconTint(item))),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // A null title gives empty text here, while the icon above receives the null
                // directly as its content description.
                Text(
                    text = configuration.getMenuItemTitle(item) ?: "",
                    color = UiTheme.colors.mainToolbar.textColor
                )
            }
        }

    }
}

/**
 * MainToolbar. It subscribes for [DocumentState] and displays dynamic ActionBar with menus items
 * from [PdfActivityMenu].
 */
@ExperimentalPSPDFKitApi
@Composable
public fun MainToolbar(
    modifier: Modifier = Modifier,
    documentState: DocumentState,
    colorScheme: UiColorScheme = uiColors,
    title: @Composable ((title: String) -> Unit)? = null,
    navigationIcon: @Composable (tint: Color) -> Unit = {},
    actions: @Composable RowScope.(tint: Color) -> Unit = { _ -> }
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // False means the overflow menu is closed; the more button toggles it, and dismissing or
    // choosing an item clears it.
    var expanded by remember { mutableStateOf(false) }
    // Each new configuration emitted by the state flow recomposes the toolbar and rekeys the
    // remembered action icons below.
    val configuration by documentState.configurationState.collectAsState()
    // Keyed on the title, so a changed document title replaces the remembered text; a null title
    // becomes an empty string.
    val titleName by remember(documentState.title) {
        mutableStateOf(documentState.title ?: "")
    }

    // Refresh the menu configuration each time the fragment reports a loaded document.
    LaunchedEffect(Unit) {
        (documentState.fragment as ComposePdfFragment).onDocumentLoadedCallback = {
            scope.launch {
                // The Unit key installs this callback once per entry into composition, replacing
                // any previous one. The cast requires the fragment to be a ComposePdfFragment.
                documentState.updateConfiguration()
            }
        }
    }

    // The filtering reruns only when the collected configuration differs from the remembered key.
    val actionIcons by
        remember(configuration) {
            mutableStateOf(getActionMenu(configuration))
        }

    UiTheme(colorScheme) {
        // The full-width box aligned top-end anchors the dropdown at the right edge of the
        // toolbar, on the side where the more button sits.
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
            Box(modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.TopEnd)) {
                // Choosing an item closes the menu first, then dispatches its id to the fragment
                // implementation.
                DropDownBox(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    configuration = configuration,
                    onClick = {
                        expanded = false
                        documentState
                            .fragment
                            .implementation
                            .onOptionsItemSelectedById(it)
                    }
                )
            }
        }
        TopAppBar(
            title = {
                if (title != null) {
                    // A caller-supplied title slot always receives the remembered title. Without
                    // one, a boolean resource decides whether the default text is drawn at all.
                    title(titleName)
                } else {
                    val displayDocumentTitleInActionBar =
                        context.resources.getBoolean(
                            com.pspdfkit.R.bool.pspdf__display_document_title_in_actionbar
                        )
                    if (displayDocumentTitleInActionBar) {
                        Text(titleName, color = UiTheme.colors.mainToolbar.textColor)
                    }
                }
            },
            navigationIcon = {
                navigationIcon(
                    Color(configuration.menuItemIconTint)
                )
            },
            actions = {
                actionIcons.forEach { menuId ->
                    IconButton(
                        onClick = {
                            if (configuration.isMenuItemEnabled(menuId)) {
                                // Disabled action icons stay on screen but ignore taps, matching
                                // the dropdown's behaviour.
                                documentState
                                    .fragment
                                    .implementation
                                    .onOptionsItemSelectedById(menuId)
                            }
                        }
                    ) {
                        // Alpha is applied by copying it onto the tint colour; for example, an
                        // alpha of 0.5 draws the tint at half opacity.
                        Icon(
                            painterResource(configuration.getMenuItemIconId(menuId)),
                            contentDescription =
                            configuration.getMenuItemTitle(menuId),
                            tint = Color(
                                configuration.getMenuItemIconTint(menuId)
                            ).copy(
                                alpha = configuration.getMenuItemIconAlpha(menuId)
                            ),
                        )
                    }
                }
                actions(
                    Color(configuration.menuItemIconTint)
                )
                IconButton(
                    onClick = { expanded = !expanded }
                ) {
                    // The more button is drawn even when no hidden items exist. Like the
                    // navigation icon and the caller's actions, it uses the configuration-wide
                    // icon tint, and it always comes after those actions.
                    Icon(Icons.Default.MoreVert, contentDescription = null, tint = Color(configuration.menuItemIconTint))
                }
            },
            backgroundColor = UiTheme.colors.mainToolbar.backgroundColor
        )
    }
}

/**
 * Keeps the configuration's order. For ids [a, b, c] where only b is SHOW_AS_ACTION_ALWAYS, the
 * result is [b].
 */
private fun getActionMenu(configuration: PdfActivityMenu.Configuration): List<Int> =
    configuration
        .defaultMenuItemIds
        .filter {
            configuration.getShowAsAction(it) == MenuItem.SHOW_AS_ACTION_ALWAYS
        }

/**
 * Exact complement of getActionMenu, so each id lands in exactly one of the two lists. Values such
 * as SHOW_AS_ACTION_IF_ROOM go here; for the ids above, the result is [a, c].
 */
private fun getHiddenMenu(configuration: PdfActivityMenu.Configuration): List<Int> =
    configuration
        .defaultMenuItemIds
        .filter {
            configuration.getShowAsAction(it) != MenuItem.SHOW_AS_ACTION_ALWAYS
        }

/*
 * Builds the Compose toolbar of annotation creation mode from fixed preset groups of item ids.
 * toolbarToolOf maps each group's item ids to tools, the controller's isToolbarTool filters them,
 * and groups left empty are dropped. This list is computed once per controller. Each group renders
 * as a text button labelled with its active tool, or else its first tool, and opens a dropdown
 * whose items call changeAnnotationCreationMode with the chosen tool and variant. A trailing done
 * icon calls onClose.
 */
package com.pspdfkit.ui.toolbar

import androidx.annotation.IdRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.specialMode.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem

/** A tool of the annotation creation toolbar: its item id, the tool and the tool's variant. */
internal class ToolbarTool(@IdRes val itemId: Int, val tool: AnnotationTool, val variant: AnnotationToolVariant = AnnotationToolVariant())

/** A button of the annotation creation toolbar that holds several tools. */
internal class ToolbarGroup(@IdRes val groupId: Int, val tools: List<ToolbarTool>)

/** The toolbar's groups: between them they hold every tool that has a page handler. */
internal val DEFAULT_ANNOTATION_CREATION_GROUPS = listOf(
    AnnotationCreationToolbarItemGroups.MARKUP_GROUP,
    AnnotationCreationToolbarItemGroups.WRITING_AND_MULTIMEDIA_GROUP,
    AnnotationCreationToolbarItemGroups.DRAWING_GROUP_PLUS_MEASUREMENTS,
)

/** The tool of a toolbar item; null for an item that is no tool (undo, redo). */
internal fun toolbarToolOf(@IdRes itemId: Int): ToolbarTool? {
    /**
     * Most ids map to a tool with the default, unnamed variant and fall through to the shared
     * return below. Ids that need a named variant return directly from their own branch instead.
     */
    val tool = when (itemId) {
        R.id.pspdf__annotation_creation_toolbar_item_highlight -> AnnotationTool.HIGHLIGHT
        R.id.pspdf__annotation_creation_toolbar_item_squiggly -> AnnotationTool.SQUIGGLY
        R.id.pspdf__annotation_creation_toolbar_item_strikeout -> AnnotationTool.STRIKEOUT
        R.id.pspdf__annotation_creation_toolbar_item_underline -> AnnotationTool.UNDERLINE
        R.id.pspdf__annotation_creation_toolbar_item_redaction -> AnnotationTool.REDACTION
        R.id.pspdf__annotation_creation_toolbar_item_freetext -> AnnotationTool.FREETEXT
        R.id.pspdf__annotation_creation_toolbar_item_freetext_callout -> AnnotationTool.FREETEXT_CALLOUT
        R.id.pspdf__annotation_creation_toolbar_item_note -> AnnotationTool.NOTE
        R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker -> AnnotationTool.INSTANT_COMMENT_MARKER
        R.id.pspdf__annotation_creation_toolbar_item_signature -> AnnotationTool.SIGNATURE
        R.id.pspdf__annotation_creation_toolbar_item_image -> AnnotationTool.IMAGE
        R.id.pspdf__annotation_creation_toolbar_item_stamp -> AnnotationTool.STAMP
        R.id.pspdf__annotation_creation_toolbar_item_camera -> AnnotationTool.CAMERA
        R.id.pspdf__annotation_creation_toolbar_item_sound -> AnnotationTool.SOUND
        // The pen and highlighter items both use the ink tool and differ only by variant name. The
        // toolbar matches the active entry by tool and variant together, so the two stay distinct.
        R.id.pspdf__annotation_creation_toolbar_item_ink_pen -> return ToolbarTool(itemId, AnnotationTool.INK, AnnotationToolVariant("pen"))
        R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter ->
            return ToolbarTool(itemId, AnnotationTool.INK, AnnotationToolVariant("highlighter"))
        R.id.pspdf__annotation_creation_toolbar_item_magic_ink -> AnnotationTool.MAGIC_INK
        R.id.pspdf__annotation_creation_toolbar_item_line -> AnnotationTool.LINE
        // The arrow item is the line tool with the arrow variant, while the plain line item uses
        // the default variant, so both can appear in one group.
        R.id.pspdf__annotation_creation_toolbar_item_line_arrow -> return ToolbarTool(itemId, AnnotationTool.LINE, AnnotationToolVariant("arrow"))
        R.id.pspdf__annotation_creation_toolbar_item_square -> AnnotationTool.SQUARE
        R.id.pspdf__annotation_creation_toolbar_item_circle -> AnnotationTool.CIRCLE
        R.id.pspdf__annotation_creation_toolbar_item_polygon -> AnnotationTool.POLYGON
        R.id.pspdf__annotation_creation_toolbar_item_cloudy -> AnnotationTool.CLOUDY
        R.id.pspdf__annotation_creation_toolbar_item_polyline -> AnnotationTool.POLYLINE
        R.id.pspdf__annotation_creation_toolbar_item_eraser -> AnnotationTool.ERASER
        R.id.pspdf__annotation_creation_toolbar_item_multi_selection -> AnnotationTool.ANNOTATION_MULTI_SELECTION
        R.id.pspdf__annotation_creation_toolbar_item_measurement_distance -> AnnotationTool.MEASUREMENT_DISTANCE
        R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter -> AnnotationTool.MEASUREMENT_PERIMETER
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon -> AnnotationTool.MEASUREMENT_AREA_POLYGON
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse -> AnnotationTool.MEASUREMENT_AREA_ELLIPSE
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect -> AnnotationTool.MEASUREMENT_AREA_RECT
        R.id.pspdf__annotation_creation_toolbar_item_measurement_scale_calibration -> AnnotationTool.MEASUREMENT_SCALE_CALIBRATION
        else -> return null
    }
    /**
     * Reached only by the branches that yielded a bare tool, so the variant is the unnamed
     * default.
     */
    return ToolbarTool(itemId, tool)
}

/** [groups] with only the tools that [canUse] lets be used; a group left without tools is dropped. */
internal fun annotationCreationToolbarGroups(groups: List<MenuItem>, canUse: (AnnotationTool) -> Boolean): List<ToolbarGroup> =
    groups.map { group -> ToolbarGroup(group.id, group.subMenuItems.asList().mapNotNull { toolbarToolOf(it) }.filter { canUse(it.tool) }) }
        .filter { it.tools.isNotEmpty() }

/**
 * The toolbar of annotation creation mode: one button per group, showing the group's active tool (else its first); it opens
 * the group's tools, and choosing one makes it the active tool. [onClose] leaves the mode.
 */
@Composable
internal fun AnnotationCreationToolbar(controller: AnnotationCreationController, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // Keyed on the controller, so the filtered groups are built once per controller instance and
    // not on every recomposition.
    val groups = remember(controller) { annotationCreationToolbarGroups(DEFAULT_ANNOTATION_CREATION_GROUPS, controller::isToolbarTool) }
    val resources = LocalContext.current.resources
    // Labels come from the item's resource entry name, taking everything after toolbar_item_ with
    // underscores turned into spaces. For example, the id ending in toolbar_item_ink_pen is shown
    // as "ink pen".
    fun label(tool: ToolbarTool) = resources.getResourceEntryName(tool.itemId).substringAfter("toolbar_item_").replace('_', ' ')
    // Plain testTag is used here, so unlike debugTestTag the tag is present in every build.
    Row(modifier.fillMaxWidth().background(Color.White).padding(horizontal = 4.dp).testTag(TOOLBAR_TEST_TAG)) {
        groups.forEach { group ->
            var expanded by remember { mutableStateOf(false) }
            // first() cannot throw: annotationCreationToolbarGroups drops every group without
            // tools.
            val shown = group.tools.firstOrNull { it.tool == controller.activeAnnotationTool && it.variant == controller.activeAnnotationToolVariant }
                ?: group.tools.first()
            Box {
                TextButton(onClick = { expanded = true }) {
                    // Bold compares only the tool, not the variant. If ink is active under a
                    // variant missing from the group, the fallback first tool is still bold when
                    // it is an ink item.
                    Text(label(shown), fontWeight = if (shown.tool == controller.activeAnnotationTool) FontWeight.Bold else FontWeight.Normal)
                }
                // Dismissing by tapping outside only closes the menu and leaves the active tool as
                // it was.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // Every tool of the group is listed, including the one already shown on the
                    // button.
                    group.tools.forEach { tool ->
                        DropdownMenuItem(onClick = {
                            expanded = false
                            controller.changeAnnotationCreationMode(tool.tool, tool.variant)
                        }) { Text(label(tool)) }
                    }
                }
            }
        }
        // Emitted after all groups, so the done button is always last in the row.
        IconButton(onClick = onClose) { Icon(painterResource(R.drawable.pspdf__ic_done), contentDescription = null) }
    }
}

/**
 * The tag placed on the toolbar row for UI tests to find it.
 */
internal const val TOOLBAR_TEST_TAG = "annotationCreationToolbar"

package com.pspdfkit.ui.toolbar.grouping.presets

import com.pspdfkit.R

/**
 * Default configuration for annotation creation toolbar item groups.
 */
object AnnotationCreationToolbarItemGroups {
    /**
     * Markup annotation items group.
     */
    @JvmField
    val MARKUP_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_markup,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_highlight,
            R.id.pspdf__annotation_creation_toolbar_item_squiggly,
            R.id.pspdf__annotation_creation_toolbar_item_strikeout,
            R.id.pspdf__annotation_creation_toolbar_item_underline,
            R.id.pspdf__annotation_creation_toolbar_item_redaction
        )
    )

    /**
     * Markup annotation items group including FreeText Callout.
     */
    @JvmField
    val MARKUP_GROUP_CALLOUT =
        MenuItem(
            R.id.pspdf__annotation_creation_toolbar_group_markup,
            intArrayOf(
                R.id.pspdf__annotation_creation_toolbar_item_highlight,
                R.id.pspdf__annotation_creation_toolbar_item_squiggly,
                R.id.pspdf__annotation_creation_toolbar_item_strikeout,
                R.id.pspdf__annotation_creation_toolbar_item_underline,
                R.id.pspdf__annotation_creation_toolbar_item_redaction,
                R.id.pspdf__annotation_creation_toolbar_item_freetext_callout
            )
        )

    /**
     * Markup annotation items group including writing and multimedia items.
     */
    @JvmField
    val MARKUP_GROUP_EXTRA = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_markup,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_highlight,
            R.id.pspdf__annotation_creation_toolbar_item_squiggly,
            R.id.pspdf__annotation_creation_toolbar_item_strikeout,
            R.id.pspdf__annotation_creation_toolbar_item_underline,
            R.id.pspdf__annotation_creation_toolbar_item_redaction,
            R.id.pspdf__annotation_creation_toolbar_item_note,
            R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
            R.id.pspdf__annotation_creation_toolbar_item_freetext,
            R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
            R.id.pspdf__annotation_creation_toolbar_item_signature,
            R.id.pspdf__annotation_creation_toolbar_item_image,
            R.id.pspdf__annotation_creation_toolbar_item_stamp,
            R.id.pspdf__annotation_creation_toolbar_item_camera,
            R.id.pspdf__annotation_creation_toolbar_item_sound
        )
    )

    /**
     * Writing annotation items group.
     */
    @JvmField
    val WRITING_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_writing,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_note,
            R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
            R.id.pspdf__annotation_creation_toolbar_item_freetext,
            R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
            R.id.pspdf__annotation_creation_toolbar_item_signature
        )
    )

    /**
     * Writing annotation items including multimedia group.
     */
    @JvmField
    val WRITING_AND_MULTIMEDIA_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_writing,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_note,
            R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
            R.id.pspdf__annotation_creation_toolbar_item_freetext,
            R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
            R.id.pspdf__annotation_creation_toolbar_item_signature,
            R.id.pspdf__annotation_creation_toolbar_item_image,
            R.id.pspdf__annotation_creation_toolbar_item_stamp,
            R.id.pspdf__annotation_creation_toolbar_item_camera,
            R.id.pspdf__annotation_creation_toolbar_item_sound
        )
    )

    /**
     * Drawing annotations group.
     */
    @JvmField
    val DRAWING_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_drawing,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
            R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
            R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
            R.id.pspdf__annotation_creation_toolbar_item_line,
            R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
            R.id.pspdf__annotation_creation_toolbar_item_square,
            R.id.pspdf__annotation_creation_toolbar_item_circle,
            R.id.pspdf__annotation_creation_toolbar_item_polygon,
            R.id.pspdf__annotation_creation_toolbar_item_cloudy,
            R.id.pspdf__annotation_creation_toolbar_item_polyline,
            R.id.pspdf__annotation_creation_toolbar_item_eraser,
            R.id.pspdf__annotation_creation_toolbar_item_multi_selection
        )
    )

    /**
     * Drawing annotation group without eraser and measurements tools.
     */
    @JvmField
    val DRAWING_GROUP_NO_ERASER = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_drawing,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
            R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
            R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
            R.id.pspdf__annotation_creation_toolbar_item_line,
            R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
            R.id.pspdf__annotation_creation_toolbar_item_square,
            R.id.pspdf__annotation_creation_toolbar_item_circle,
            R.id.pspdf__annotation_creation_toolbar_item_polygon,
            R.id.pspdf__annotation_creation_toolbar_item_cloudy,
            R.id.pspdf__annotation_creation_toolbar_item_polyline,
            R.id.pspdf__annotation_creation_toolbar_item_multi_selection
        )
    )

    /**
     * Drawing annotations group with measurements.
     */
    @JvmField
    val DRAWING_GROUP_PLUS_MEASUREMENTS = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_drawing,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
            R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
            R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
            R.id.pspdf__annotation_creation_toolbar_item_line,
            R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
            R.id.pspdf__annotation_creation_toolbar_item_square,
            R.id.pspdf__annotation_creation_toolbar_item_circle,
            R.id.pspdf__annotation_creation_toolbar_item_polygon,
            R.id.pspdf__annotation_creation_toolbar_item_cloudy,
            R.id.pspdf__annotation_creation_toolbar_item_polyline,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_distance,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect,
            R.id.pspdf__annotation_creation_toolbar_item_eraser,
            R.id.pspdf__annotation_creation_toolbar_item_multi_selection,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_scale_calibration
        )
    )

    /**
     * Multimedia annotations group.
     */
    @JvmField
    val MULTIMEDIA_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_multimedia,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_image,
            R.id.pspdf__annotation_creation_toolbar_item_stamp,
            R.id.pspdf__annotation_creation_toolbar_item_camera,
            R.id.pspdf__annotation_creation_toolbar_item_sound
        )
    )

    /**
     * Undo and redo buttons group.
     */
    @JvmField
    val UNDO_REDO_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_undo_redo,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_undo,
            R.id.pspdf__annotation_creation_toolbar_item_redo
        )
    )

    /**
     * Measurement annotations group.
     */
    @JvmField
    val MEASUREMENTS_GROUP = MenuItem(
        R.id.pspdf__annotation_creation_toolbar_group_measurement,
        intArrayOf(
            R.id.pspdf__annotation_creation_toolbar_item_measurement_distance,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect,
            R.id.pspdf__annotation_creation_toolbar_item_measurement_scale_calibration
        )
    )
}

/*
 * Holds the active annotation tool and its variant as Compose state, and gives page views a fresh
 * PageModeHandler for that tool. changeAnnotationCreationMode is the only way to switch tools, and
 * it switches only after canUseAnnotationTool agrees. createPageModeHandler then builds the page
 * handler and passes it the shared AnnotationCreationSpecialModeHandler. That handler reads this
 * controller back for colours and for the editor, stamp picker and sound recorder callbacks that
 * the viewer fills in. Those callbacks stay null until they are set, and the handler's calls
 * through them do nothing meanwhile.
 */
package com.pspdfkit.internal.specialMode

import android.graphics.PointF
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.internal.views.page.InstantHighlightCommentCreationModeHandler
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.handler.EraserModeHandler
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler
import com.pspdfkit.internal.views.page.handler.PageModeHandler
import com.pspdfkit.internal.views.page.handler.RedactionModeHandler
import com.pspdfkit.internal.views.page.handler.SoundAnnotationModeHandler
import com.pspdfkit.internal.views.page.handler.SquigglyAnnotationModeHandler
import com.pspdfkit.internal.views.page.handler.StampModeHandler
import com.pspdfkit.internal.views.page.handler.StrikeoutAnnotationModeHandler
import com.pspdfkit.internal.views.page.handler.UnderlineAnnotationModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Annotation creation mode: the tool the user has chosen, and the handler that it gives the pages. A tool is taken
 * only where the licence and the configuration let it be used.
 */
internal class AnnotationCreationController(val configuration: PdfConfiguration) {
    /**
     * Built with this during construction; the handler only stores the controller and reads it
     * later through getters, so nothing reads the unfinished object here.
     */
    val handler = AnnotationCreationSpecialModeHandler(this)

    /**
     * Compose state, so composables that read it recompose when the tool changes; the private
     * setter leaves changeAnnotationCreationMode as the only writer.
     */
    var activeAnnotationTool by mutableStateOf(AnnotationTool.NONE)
        private set

    /**
     * Changed together with the tool; a call that gives no variant resets it to a default
     * AnnotationToolVariant.
     */
    var activeAnnotationToolVariant by mutableStateOf(AnnotationToolVariant())
        private set

    /** Opens the editor of an annotation made in this mode; the viewer sets it. */
    var annotationEditor: ((Annotation) -> Unit)? = null

    /** Opens the stamp picker for a point of a page; the viewer sets it. */
    var stampPicker: ((pageIndex: Int, pdfPoint: PointF) -> Unit)? = null

    /** Records a new sound annotation at a point of a page; the viewer sets it. */
    var soundRecorder: ((pageIndex: Int, pdfPoint: PointF) -> Unit)? = null

    fun canUseAnnotationTool(tool: AnnotationTool): Boolean = Modules.getFeatures().canUseAnnotationTool(configuration, tool)

    /** Makes [tool] the active tool; false, and nothing changes, where it may not be used. */
    fun changeAnnotationCreationMode(tool: AnnotationTool, variant: AnnotationToolVariant = AnnotationToolVariant()): Boolean {
        // A refused tool leaves both the tool and its variant as they were.
        if (!canUseAnnotationTool(tool)) return false
        activeAnnotationTool = tool
        activeAnnotationToolVariant = variant
        return true
    }

    /** Whether the toolbar offers [tool]: it may be used, and a page handler carries it out. */
    fun isToolbarTool(tool: AnnotationTool): Boolean = canUseAnnotationTool(tool) && createPageModeHandler(tool) != null

    /** A new handler for a page, for [tool] (the active one); null for a tool that has none. */
    fun createPageModeHandler(tool: AnnotationTool = activeAnnotationTool, variant: AnnotationToolVariant = activeAnnotationToolVariant): PageModeHandler? {
        // The eraser gets neither the handler nor a variant, the stamp gets no variant, and sound
        // gets the controller itself. Any tool not listed, NONE among them, yields null, which
        // also keeps it out of isToolbarTool.
        return when (tool) {
            AnnotationTool.HIGHLIGHT -> HighlightAnnotationModeHandler(handler, variant)
            AnnotationTool.INSTANT_HIGHLIGHT_COMMENT -> InstantHighlightCommentCreationModeHandler(handler, variant)
            AnnotationTool.UNDERLINE -> UnderlineAnnotationModeHandler(handler, variant)
            AnnotationTool.STRIKEOUT -> StrikeoutAnnotationModeHandler(handler, variant)
            AnnotationTool.SQUIGGLY -> SquigglyAnnotationModeHandler(handler, variant)
            AnnotationTool.REDACTION -> RedactionModeHandler(handler, variant)
            AnnotationTool.ERASER -> EraserModeHandler()
            AnnotationTool.STAMP -> StampModeHandler(handler)
            AnnotationTool.SOUND -> SoundAnnotationModeHandler(this)
            else -> null
        }
    }
}

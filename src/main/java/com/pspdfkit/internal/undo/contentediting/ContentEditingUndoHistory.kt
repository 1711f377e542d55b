/*
 * Keeps two stacks of undo and redo closure pairs. Undoing moves a step from the undo stack to the
 * redo stack, redoing moves it back, and recording a new change empties the redo stack. Each run
 * is wrapped in a trace section.
 */
package com.pspdfkit.internal.undo.contentediting

import androidx.tracing.Trace
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringTraceNames

/** The content-editing changes of a document, undone and redone in order. */
internal class ContentEditingUndoHistory {
    private class Step(val undo: () -> Unit, val redo: () -> Unit)

    private val undoSteps = ArrayDeque<Step>()
    private val redoSteps = ArrayDeque<Step>()

    /** Records a change made; the changes undone before it can no longer be redone. */
    fun record(undo: () -> Unit, redo: () -> Unit) {
        undoSteps.addLast(Step(undo, redo))
        redoSteps.clear()
    }

    /** Undoes the last change; false when there is none. */
    fun undo(): Boolean {
        // The step is removed before it runs, so if its closure throws it ends up on neither
        // stack.
        val step = undoSteps.removeLastOrNull() ?: return false
        Trace.beginSection(PerformanceMonitoringTraceNames.UNDO)
        try { step.undo() } finally { Trace.endSection() }
        redoSteps.addLast(step)
        return true
    }

    /** Makes the last undone change again; false when there is none. */
    fun redo(): Boolean {
        val step = redoSteps.removeLastOrNull() ?: return false
        Trace.beginSection(PerformanceMonitoringTraceNames.REDO)
        try { step.redo() } finally { Trace.endSection() }
        undoSteps.addLast(step)
        return true
    }
}

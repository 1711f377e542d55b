/*
 * Shows StampPickerDialog; a picked stamp becomes an annotation of its default PDF size, centred
 * on the touched point and added to the document before the dialog closes.
 */
package com.pspdfkit.internal.specialMode

import android.graphics.PointF
import android.graphics.RectF
import androidx.fragment.app.FragmentManager
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog

/** Opens the stamp picker for [pdfPoint] of the page [pageIndex]; the picked stamp goes on the page, centred there. */
internal fun showStampPicker(manager: FragmentManager, document: PdfDocument, pageIndex: Int, pdfPoint: PointF) {
    // lateinit lets the listener use the dialog that show returns; the listener runs only after a
    // pick, when dialog is already assigned.
    lateinit var dialog: StampPickerDialog
    dialog = StampPickerDialog.show(
        manager,
        object : StampPickerDialog.StampPickerDialogListener {
            override fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean) {
                val point = dialog.touchPoint ?: pdfPoint
                val annotation = stampType.createStampAnnotation(dialog.pageIndex)
                val halfWidth = stampType.defaultPdfWidth / 2
                val halfHeight = stampType.defaultPdfHeight / 2
                // Top takes the larger y, because y on a PDF page grows upward: a 200×60 stamp at
                // (300, 400) spans x 200 to 400 and y 370 to 430.
                annotation.boundingBox = RectF(point.x - halfWidth, point.y + halfHeight, point.x + halfWidth, point.y - halfHeight)
                document.annotationProvider.addAnnotationToPage(annotation)
                dialog.dismiss()
            }
        },
    )
    dialog.pageIndex = pageIndex
    dialog.touchPoint = pdfPoint
}

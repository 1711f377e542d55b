/*
 * Actions that PdfDocument.hasPermission checks, one constant per permission flag.
 */
package com.pspdfkit.document

/** What the document's security settings allow. An unencrypted document allows everything. */
enum class DocumentPermissions {
    PRINTING,
    PRINT_HIGH_QUALITY,
    MODIFICATION,
    EXTRACT,
    EXTRACT_ACCESSIBILITY,
    ANNOTATIONS_AND_FORMS,
    FILL_FORMS,
    ASSEMBLE,
}

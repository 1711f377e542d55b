// Stand-in for the native engine's document (a JNI class of the engine). It does the work with Apache PDFBox 3.0.8:
// opening and saving, page sizes and labels, metadata, permissions, rendering, page text, embedded files, bookmarks,
// building a one-page document from an image, and the content editor of its pages.
package com.pspdfkit.internal.jni

import android.graphics.RectF
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.utils.Size
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.rendering.PageDrawer
import org.apache.pdfbox.rendering.PageDrawerParameters
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition
import org.apache.pdfbox.util.Matrix
import org.apache.pdfbox.util.Vector
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** A file embedded in a document: [size] is -1 where the file does not say it. */
class NativeEmbeddedFile(val fileName: String, val description: String?, val size: Long, private val data: () -> ByteArray) {
    fun getData(): ByteArray = data()
}

/** A bookmark as the document stores it. */
class NativeBookmark(val uuid: String, val name: String?, val pageIndex: Int?)

/** Calls that reach the PDF hold this object's lock, as PDFBox documents are not thread-safe. */
class NativeDocument private constructor(internal val pdf: PDDocument) {

    val annotationManager: NativeAnnotationManager = NativeAnnotationManager(this)

    private val contentEditorDelegate = lazy { NativeContentEditor(NativePdfPageText(this)) }

    /** The content editor of the document's pages; its changes go into the pages' content on [save]. */
    val contentEditor: NativeContentEditor by contentEditorDelegate

    /** Set by every change to metadata, bookmarks or annotations, cleared by [save]; or a change of the content editor. */
    var hasUnsavedChanges: Boolean = false
        get() = field || contentEditorDelegate.isInitialized() && contentEditor.hasUnsavedChanges
        internal set

    private val renderer by lazy { PDFRenderer(pdf) }

    /** Draws pages without their own text (annotations keep theirs), for content editing that draws the text itself. */
    private val textlessRenderer by lazy {
        object : PDFRenderer(pdf) {
            override fun createPageDrawer(parameters: PageDrawerParameters) = object : PageDrawer(parameters) {
                private var inAnnotation = false

                override fun showGlyph(textRenderingMatrix: Matrix, font: PDFont, code: Int, displacement: Vector) {
                    if (inAnnotation) super.showGlyph(textRenderingMatrix, font, code, displacement)
                }

                override fun showAnnotation(annotation: PDAnnotation) {
                    inAnnotation = true
                    try { super.showAnnotation(annotation) } finally { inAnnotation = false }
                }
            }
        }
    }

    private val pageTexts = HashMap<Int, Pair<String, List<RectF>>>()

    val pageCount: Int
        get() = pdf.numberOfPages

    /** The page's crop box in PDF points, width and height swapped for pages turned by 90 or 270 degrees. */
    @Synchronized
    fun getPageSize(pageIndex: Int): Size {
        val page = pdf.getPage(pageIndex)
        val box = page.cropBox
        return if (page.rotation % 180 != 0) Size(box.height, box.width) else Size(box.width, box.height)
    }

    /** The label from the document's page labels, or null when the document has none. */
    @Synchronized
    fun getPageLabel(pageIndex: Int): String? = pdf.documentCatalog.pageLabels?.labelsByPageIndices?.getOrNull(pageIndex)

    /** A text entry of the document information dictionary, such as "Title" or "Author". */
    @Synchronized
    fun getMetadata(key: String): String? = pdf.documentInformation.getCustomMetadataValue(key)

    @Synchronized
    fun setMetadata(key: String, value: String?) {
        pdf.documentInformation.setCustomMetadataValue(key, value)
        hasUnsavedChanges = true
    }

    /** A date entry of the document information dictionary, such as "CreationDate". */
    @Synchronized
    fun getMetadataDate(key: String): Date? = pdf.documentInformation.cosObject.getDate(COSName.getPDFName(key))?.time

    @Synchronized
    fun setMetadataDate(key: String, value: Date?) {
        val calendar = value?.let { Calendar.getInstance().apply { time = it } }
        pdf.documentInformation.cosObject.setDate(COSName.getPDFName(key), calendar)
        hasUnsavedChanges = true
    }

    /** The reading direction of the viewer preferences, "L2R" or "R2L", or null where the document sets none. */
    var readingDirection: String?
        get() = pdf.documentCatalog.cosObject.getCOSDictionary(COSName.VIEWER_PREFERENCES)?.getNameAsString(DIRECTION)
        set(value) {
            val catalog = pdf.documentCatalog.cosObject
            val preferences = catalog.getCOSDictionary(COSName.VIEWER_PREFERENCES) ?: COSDictionary().also { catalog.setItem(COSName.VIEWER_PREFERENCES, it) }
            preferences.setName(DIRECTION, value)
            hasUnsavedChanges = true
        }

    val permissions: EnumSet<DocumentPermissions>
        get() {
            val access = pdf.currentAccessPermission
            val result = EnumSet.noneOf(DocumentPermissions::class.java)
            if (access.canPrint()) result.add(DocumentPermissions.PRINTING)
            if (access.canPrintFaithful()) result.add(DocumentPermissions.PRINT_HIGH_QUALITY)
            if (access.canModify()) result.add(DocumentPermissions.MODIFICATION)
            if (access.canExtractContent()) result.add(DocumentPermissions.EXTRACT)
            if (access.canExtractForAccessibility()) result.add(DocumentPermissions.EXTRACT_ACCESSIBILITY)
            if (access.canModifyAnnotations()) result.add(DocumentPermissions.ANNOTATIONS_AND_FORMS)
            if (access.canFillInForm()) result.add(DocumentPermissions.FILL_FORMS)
            if (access.canAssembleDocument()) result.add(DocumentPermissions.ASSEMBLE)
            return result
        }

    /** Writes the whole document; with a [password] the copy is encrypted with it, without one it is unencrypted. */
    fun save(output: OutputStream, password: String?) {
        // Outside this object's lock: the content editor takes its own lock before this one.
        val contentChanged = contentEditorDelegate.isInitialized() && contentEditor.writeChanges()
        synchronized(this) {
            if (contentChanged) pageTexts.clear()
            write(output, password)
        }
    }

    private fun write(output: OutputStream, password: String?) {
        if (password != null) {
            pdf.protect(StandardProtectionPolicy(password, password, AccessPermission()).apply { encryptionKeyLength = 128 })
        } else if (pdf.isEncrypted) {
            pdf.isAllSecurityToBeRemoved = true
        }
        pdf.save(output)
        hasUnsavedChanges = false
    }

    /**
     * Renders the page, scaled to [pageWidth] x [pageHeight] pixels, and returns the ARGB pixels of the [width] x
     * [height] region whose top-left corner is at ([regionX], [regionY]) of that page image; without [renderText] the
     * page's own text is not drawn.
     */
    @Synchronized
    fun renderPage(pageIndex: Int, pageWidth: Int, pageHeight: Int, regionX: Int, regionY: Int, width: Int, height: Int, renderText: Boolean = true): IntArray {
        val size = getPageSize(pageIndex)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.background = Color.WHITE
        graphics.clearRect(0, 0, width, height)
        graphics.translate(-regionX.toDouble(), -regionY.toDouble())
        graphics.scale(pageWidth / size.width.toDouble(), pageHeight / size.height.toDouble())
        (if (renderText) renderer else textlessRenderer).renderPageToGraphics(pageIndex, graphics)
        graphics.dispose()
        return image.getRGB(0, 0, width, height, null, 0, width)
    }

    /** The page text in reading order: words split by spaces, lines split by '\n'. */
    fun getText(pageIndex: Int): String = pageText(pageIndex).first

    /** The characters [index] until [index] + [length] of the page text, with their boxes. */
    fun getTextRange(pageIndex: Int, index: Int, length: Int): NativeTextRange {
        val (text, boxes) = pageText(pageIndex)
        val start = index.coerceIn(0, text.length)
        val end = (index + length).coerceIn(start, text.length)
        val rects = ArrayList(boxes.subList(start, end).map { RectF(it) })
        val lines = ArrayList<RectF>()
        for (i in start until end) {
            if (text[i] == '\n') continue
            val box = boxes[i]
            val last = lines.lastOrNull()
            // Boxes on one line share their vertical extent; a new line starts where they do not overlap.
            if (last != null && min(last.top, box.top) > max(last.bottom, box.bottom) && box.left >= last.left) {
                last.union(box.left, box.top)
                last.union(box.right, box.bottom)
                last.top = max(last.top, box.top)
                last.bottom = min(last.bottom, box.bottom)
            } else {
                lines.add(RectF(box))
            }
        }
        return NativeTextRange(start, end - start, rects, lines)
    }

    @Synchronized
    private fun pageText(pageIndex: Int): Pair<String, List<RectF>> = pageTexts.getOrPut(pageIndex) {
        val origin = pdf.getPage(pageIndex).cropBox
        val text = StringBuilder()
        val boxes = ArrayList<RectF?>()
        val stripper = object : PDFTextStripper() {
            override fun writeString(string: String, textPositions: List<TextPosition>) {
                for (position in textPositions) {
                    val box = boxOf(position, origin)
                    val characters = position.unicode ?: continue
                    val step = box.width() / characters.length
                    characters.forEachIndexed { i, c ->
                        text.append(c)
                        boxes.add(RectF(box.left + i * step, box.top, box.left + (i + 1) * step, box.bottom))
                    }
                }
            }

            override fun writeWordSeparator() {
                text.append(' ')
                boxes.add(null)
            }

            override fun writeLineSeparator() {
                text.append('\n')
                boxes.add(null)
            }
        }
        stripper.sortByPosition = true
        stripper.startPage = pageIndex + 1
        stripper.endPage = pageIndex + 1
        stripper.getText(pdf)
        // Separators get an empty box at the end of the character before them.
        var previous = RectF()
        val filled = boxes.map { box -> (box ?: RectF(previous.right, previous.top, previous.right, previous.bottom)).also { previous = it } }
        text.toString() to filled
    }

    private fun boxOf(position: TextPosition, origin: PDRectangle): RectF {
        val x = position.textMatrix.translateX + origin.lowerLeftX
        val baseline = position.textMatrix.translateY + origin.lowerLeftY
        val size = abs(position.fontSizeInPt)
        val descriptor = position.font.fontDescriptor
        val ascent = (descriptor?.ascent?.takeIf { it > 0f } ?: 750f) / 1000f * size
        val descent = (descriptor?.descent?.takeIf { it < 0f } ?: -250f) / 1000f * size
        return RectF(x, baseline + ascent, x + position.widthDirAdj, baseline + descent)
    }

    /** The files of the document's embedded-files name tree, then, if asked, those of file attachment annotations. */
    @Synchronized
    fun getEmbeddedFiles(includeFileAnnotations: Boolean): List<NativeEmbeddedFile> {
        val result = ArrayList<NativeEmbeddedFile>()
        fun add(key: String?, spec: PDComplexFileSpecification?) {
            if (spec == null) return
            val file = spec.embeddedFileUnicode ?: spec.embeddedFile ?: return
            val name = spec.fileUnicode ?: spec.filename ?: key ?: return
            result.add(NativeEmbeddedFile(name, spec.fileDescription, file.size.toLong()) { file.toByteArray() })
        }
        fun collect(node: PDNameTreeNode<PDComplexFileSpecification>) {
            node.names?.forEach { (key, spec) -> add(key, spec) }
            node.kids?.forEach { collect(it) }
        }
        pdf.documentCatalog.names?.embeddedFiles?.let { collect(it) }
        if (includeFileAnnotations) {
            for (page in pdf.pages) {
                page.annotations.filterIsInstance<PDAnnotationFileAttachment>().forEach { add(null, it.file as? PDComplexFileSpecification) }
            }
        }
        return result
    }

    /** The bookmarks kept in the document catalog. */
    @Synchronized
    fun getBookmarks(): List<NativeBookmark> {
        val array = pdf.documentCatalog.cosObject.getCOSArray(BOOKMARKS) ?: return emptyList()
        return (0 until array.size()).mapNotNull { i ->
            val entry = array.getObject(i) as? COSDictionary ?: return@mapNotNull null
            val page = entry.getInt(PAGE, -1)
            NativeBookmark(entry.getString(ID) ?: return@mapNotNull null, entry.getString(NAME), page.takeIf { it >= 0 })
        }
    }

    @Synchronized
    fun setBookmarks(bookmarks: List<NativeBookmark>) {
        val array = COSArray()
        for (bookmark in bookmarks) {
            array.add(COSDictionary().apply {
                setString(ID, bookmark.uuid)
                bookmark.name?.let { setString(NAME, it) }
                bookmark.pageIndex?.let { setInt(PAGE, it) }
            })
        }
        pdf.documentCatalog.cosObject.setItem(BOOKMARKS, array)
        hasUnsavedChanges = true
    }

    fun close() {
        pdf.close()
    }

    companion object {
        /** The catalog entry that holds the bookmarks. */
        private val BOOKMARKS: COSName = COSName.getPDFName("Bookmarks")
        private val DIRECTION: COSName = COSName.getPDFName("Direction")
        private val ID: COSName = COSName.getPDFName("Id")
        private val NAME: COSName = COSName.getPDFName("Name")
        private val PAGE: COSName = COSName.getPDFName("Page")

        /** Opens a PDF from its bytes; fails with an IOException when they are no PDF or the password is wrong. */
        @JvmStatic
        fun open(data: ByteArray, password: String?): NativeDocument = NativeDocument(Loader.loadPDF(data, password ?: ""))

        /** Builds a one-page document whose page is the image (JPEG, PNG, GIF, BMP or TIFF) at one point per pixel. */
        @JvmStatic
        fun createFromImage(data: ByteArray, name: String): NativeDocument {
            val output = ByteArrayOutputStream()
            PDDocument().use { document ->
                val image = PDImageXObject.createFromByteArray(document, data, name)
                val page = PDPage(PDRectangle(image.width.toFloat(), image.height.toFloat()))
                document.addPage(page)
                PDPageContentStream(document, page).use { it.drawImage(image, 0f, 0f) }
                document.save(output)
            }
            return open(output.toByteArray(), null)
        }
    }
}

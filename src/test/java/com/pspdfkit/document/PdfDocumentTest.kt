/*
 * Checks that PDFs built with PDFBox open through the document loader and give back what was
 * written into them: page count and sizes, metadata, annotations with their colours and boxes,
 * embedded files, text and its positions, and rendered pixels. Each test calls buildPdf for its
 * own fixture, so a test that saves into its file does not affect the others. Further tests cover
 * annotation and bookmark edits that must survive a save and a reopen of the same file,
 * word-snapping text selection, the native annotation cache losing a removed annotation, opening
 * an image as a one-page document, and the error for a file that is no PDF.
 */
package com.pspdfkit.document

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.annotations.NativeAnnotationCacheImpl
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.jetpack.compose.pdf
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSFloat
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.color.PDColor
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PdfDocumentTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; it holds the image and
     * the non-PDF file that the last two tests write.
     */
    @get:Rule val folder = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Opens through a file Uri, so saveIfModified writes back into the same file, which the save
     * test then opens again.
     */
    private fun open(file: File) = PdfDocumentLoader.openDocument(context, Uri.fromFile(file))

    /**
     * Turns an Android colour int into PDFBox RGB floats from 0 to 1 and drops alpha;
     * Color.YELLOW, for example, gives 1, 1, 0, which turns back into the same int when read.
     */
    private fun rgb(color: Int) = PDColor(floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f), PDDeviceRGB.INSTANCE)

    /** Two pages of text, title and author, five annotations on page 0, one outline item and one embedded file. */
    private fun buildPdf(): File =
        pdf { pdf ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            // Each pair becomes one page with that media box, with its text drawn at (100, 600) in
            // PDF's upward y; the 500 x 700 second page is what the first test reads back as page
            // 1's size.
            listOf(PDRectangle(600f, 800f) to "Hello World", PDRectangle(500f, 700f) to "Second page").forEach { (size, text) ->
                val page = PDPage(size)
                pdf.addPage(page)
                PDPageContentStream(pdf, page).use {
                    // The font size of 20 is the one the first test uses to work out the width of
                    // "Hello " and the height of the line.
                    it.beginText(); it.setFont(font, 20f); it.newLineAtOffset(100f, 600f); it.showText(text); it.endText()
                }
            }
            pdf.documentInformation.title = "Test title"
            pdf.documentInformation.author = "Test author"
            // Takes left, bottom, right and top and turns them into PDRectangle's origin-and-size
            // form; for example 300, 100, 400, 200 becomes an origin of (300, 100) with a width
            // and height of 100.
            fun <T : PDAnnotation> T.at(l: Float, b: Float, r: Float, t: Float, c: Int) = apply { rectangle = PDRectangle(l, b, r - l, t - b); color = rgb(c) }
            val ink = PDAnnotationInk().at(300f, 100f, 400f, 200f, Color.BLUE)
            // One stroke from (310, 110) to (390, 190), given as flat x, y pairs.
            ink.inkList = arrayOf(floatArrayOf(310f, 110f, 390f, 190f))
            val highlight = PDAnnotationHighlight().at(100f, 595f, 220f, 620f, Color.YELLOW)
            // The corners of the box from 100 to 220 across and from 595 to 620 up, with the top
            // edge first, covering "Hello" on the baseline at 600.
            highlight.quadPoints = floatArrayOf(100f, 620f, 220f, 620f, 100f, 595f, 220f, 595f)
            val freeText = PDAnnotationFreeText().at(100f, 300f, 300f, 350f, Color.GREEN)
            // The default appearance string gives the font, a size of 14 and black text for
            // drawing the free text.
            freeText.cosObject.setString(COSName.DA, "/Helv 14 Tf 0 g")
            freeText.contents = "Free text"
            // The first test expects getAnnotations(0) to return them in this order, with the note
            // first and the free text last.
            val annotations = listOf(PDAnnotationText().at(50f, 750f, 70f, 770f, Color.RED), PDAnnotationSquare().at(100f, 100f, 200f, 200f, Color.BLACK), ink, highlight, freeText)
            // Draws an appearance stream for each annotation; for the square this widens its
            // rectangle, as the first test's box check shows.
            annotations.forEach { it.constructAppearances(pdf) }
            // Only page 0 gets annotations; the first test checks that page 1 has none.
            pdf.getPage(0).annotations = annotations
            val outline = PDDocumentOutline()
            outline.addLast(PDOutlineItem().apply { title = "Chapter"; setDestination(pdf.getPage(1)) })
            pdf.documentCatalog.documentOutline = outline
            val spec = PDComplexFileSpecification().apply {
                this.file = "notes.txt"
                // The size is set to 5 to match the five bytes of content, and the first test
                // reads it back as fileSize.
                embeddedFile = PDEmbeddedFile(pdf, ByteArrayInputStream("12345".toByteArray())).apply { size = 5 }
            }
            val names = PDDocumentNameDictionary(pdf.documentCatalog)
            names.embeddedFiles = PDEmbeddedFilesNameTreeNode().apply { setNames(mapOf("notes.txt" to spec)) }
            pdf.documentCatalog.names = names
        }

    /**
     * Reads back every part the fixture wrote into the file, right down to pixels of the rendered
     * page.
     */
    @Test
    fun opensAPdfAndGivesBackItsContent() {
        val document = open(buildPdf())

        assertEquals(2, document.pageCount)
        assertEquals(com.pspdfkit.utils.Size(500f, 700f), document.getPageSize(1))
        assertEquals("Test title", document.title)
        assertEquals("Test author", document.metadata.author)

        val annotations = document.annotationProvider.getAnnotations(0)
        assertEquals(
            listOf(AnnotationType.NOTE, AnnotationType.SQUARE, AnnotationType.INK, AnnotationType.HIGHLIGHT, AnnotationType.FREETEXT),
            annotations.map { it.type },
        )
        assertEquals(listOf(Color.RED, Color.BLACK, Color.BLUE, Color.YELLOW, Color.GREEN), annotations.map { it.color })
        // PDFBox widened the square's box by half its 1-point border when the test drew its appearance.
        assertEquals(RectF(99.5f, 200.5f, 200.5f, 99.5f), annotations[1].boundingBox)
        assertEquals("Free text", annotations[4].contents)
        assertTrue(document.annotationProvider.getAnnotations(1).isEmpty())

        // runBlocking waits for the embedded files call on the test thread.
        val files = runBlocking { document.embeddedFilesProvider.getEmbeddedFiles(true) }
        assertEquals(listOf("notes.txt" to 5L), files.map { it.fileName to it.fileSize })

        assertEquals("Hello World", document.getPageText(0))
        // "World" starts after "Hello " and sits on the baseline at y = 600, 20 points high.
        val world = document.getPageTextRects(0, 6, 5, true).single()
        // Helvetica widths are in thousandths of the font size, so times 20 gives points; a width
        // of 1000 units would be 20 points.
        val helloWidth = PDType1Font(Standard14Fonts.FontName.HELVETICA).getStringWidth("Hello ") / 1000 * 20
        assertEquals(100f + helloWidth, world.left, 0.5f)
        // With y pointing up, the glyph box reaches below the baseline at 600, and its top lies
        // between 610 and 620, within one font size above it.
        assertTrue(world.bottom < 600f && world.top > 610f && world.top < 620f)
        // A point 1 point inside the left edge of the W, halfway up the line, must give character
        // index 6.
        assertEquals(6, document.getCharIndexAt(0, world.left + 1f, 605f))

        // The square's black border is drawn where the box says: x 100, y 800 - 200 = 600 from the top.
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        document.renderPage(0, bitmap)
        // The bitmap is the page's size, so row 650 lies within the square's rows 600 to 700.
        // Column 100 is its left border, and OR-ing in full alpha compares the colour alone;
        // column 150 inside is unfilled page white.
        assertEquals(Color.BLACK, bitmap.getPixel(100, 650) or 0xFF000000.toInt())
        assertEquals(Color.WHITE, bitmap.getPixel(150, 650))
    }

    /**
     * Adds, moves, recolours and removes annotations and adds a bookmark, then saves and checks a
     * fresh open of the same file.
     */
    @Test
    fun annotationAndBookmarkChangesSurviveASaveAndAReopen() {
        val file = buildPdf()
        val document = open(file)
        val provider = document.annotationProvider
        // Destructuring takes the first two annotations on page 0: the note and the square.
        val (note, square) = provider.getAnnotations(0)
        val updated = mutableListOf<AnnotationType>()
        // Records the type of every annotation the provider reports as updated, in the order they
        // arrive.
        provider.addOnAnnotationUpdatedListener { updated.add(it.type) }
        // The new ink goes on page 1, which had no annotations before.
        provider.addAnnotationToPage(InkAnnotation(1).apply { lines = listOf(listOf(PointF(10f, 10f), PointF(50f, 60f))); color = Color.MAGENTA })
        (square as SquareAnnotation).boundingBox = RectF(10f, 50f, 40f, 20f)
        square.color = Color.CYAN
        provider.removeAnnotationFromPage(note)
        assertFalse(note.isAttached())
        // The list holds the added ink, then the square twice (once for its box and once for its
        // colour), then the removed note.
        assertEquals(listOf(AnnotationType.INK, AnnotationType.SQUARE, AnnotationType.SQUARE, AnnotationType.NOTE), updated)
        document.bookmarkProvider.addBookmark(Bookmark("Second", 1))
        // Returns true because changes are pending, and writes them into the file given to open.
        assertTrue(document.saveIfModified())

        val reopened = open(file)
        val page0 = reopened.annotationProvider.getAnnotations(0)
        // With the note gone the square comes first, and the ink, highlight and free text keep
        // their order.
        assertEquals(listOf(AnnotationType.SQUARE, AnnotationType.INK, AnnotationType.HIGHLIGHT, AnnotationType.FREETEXT), page0.map { it.type })
        assertEquals(Color.CYAN, page0[0].color)
        assertEquals(RectF(10f, 50f, 40f, 20f), page0[0].boundingBox)
        val ink = reopened.annotationProvider.getAnnotations(1).single() as InkAnnotation
        assertEquals(Color.MAGENTA, ink.color)
        assertEquals(listOf(PointF(10f, 10f), PointF(50f, 60f)), ink.lines.single())
        assertEquals(listOf("Second" to 1), reopened.bookmarkProvider.bookmarks.map { it.name to it.pageIndex })
        // A document that was only opened reports no changes.
        assertFalse(reopened.wasModified())
    }

    @Test
    fun anAreaOverPartOfAWordGivesTheWholeWordWhenAskedForFullWords() {
        val document = open(buildPdf())
        // The rectangle of "World", characters 6 to 10.
        val world = document.getPageTextRects(0, 6, 5, true).single()
        // A strip 1 point wide just inside the W, spanning the word's full height.
        val area = RectF(world.left + 1f, world.top, world.left + 2f, world.bottom)

        // Plain text extraction gives only the letter the strip covers.
        assertEquals("W", document.getPageText(0, area))
        // With both flags true the strip grows to the whole word, which is exactly the rectangle
        // found before.
        assertEquals(listOf(world), document.getPageTextRects(0, area, true, true))
        // With both flags false a single rectangle still comes back.
        assertEquals(1, document.getPageTextRects(0, area, false, false).size)
    }

    @Test
    fun anAnnotationLetGoByTheCacheIsFoundAgainOnItsPage() {
        val document = open(buildPdf()).asInternalDocument()
        val manager = document.nativeDocument.annotationManager
        // A cache built with 1 that is given two annotations; the first holder must still reach
        // its annotation afterwards.
        val cache = NativeAnnotationCacheImpl(1)
        val (first, second) = manager.getAnnotations(0)
        val holder = cache.putNativeAnnotation(first, manager)
        cache.putNativeAnnotation(second, manager)

        // After the second put the first holder still resolves, through the manager, to an
        // annotation with the same id.
        assertEquals(first.annotationId, holder.getNativeAnnotation()?.annotationId)
        manager.removeAnnotation(first)
        // Once the manager removes the annotation, the holder gives null.
        assertEquals(null, holder.getNativeAnnotation())
    }

    @Test
    fun opensAnImageAsAOnePageDocument() {
        val file = folder.newFile("image.png")
        // An all-black 40 x 30 PNG; only its size matters here.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)

        val document = ImageDocumentLoader.openDocument(context, Uri.fromFile(file))

        assertEquals(1, document.pageCount)
        // Each pixel of the image becomes one point of the page.
        assertEquals(com.pspdfkit.utils.Size(40f, 30f), document.getPageSize(0))
    }

    @Test(expected = PSPDFKitException::class)
    fun failsOnAFileThatIsNoPdf() {
        // A text file named .pdf must make open throw the library's exception type.
        open(folder.newFile("no.pdf").apply { writeText("This is no PDF.") })
    }
}

// Stand-in for the native engine's page text as its content editor reads and writes it, done with PDFBox: the
// paragraphs of a page's content (lines, font, size, colour, and the text operators that show them), a changed
// paragraph written back by blanking those operators and showing its lines anew, and a paragraph drawn on its own.
package com.pspdfkit.internal.jni

import java.awt.Color
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.IdentityHashMap
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import org.apache.pdfbox.contentstream.operator.Operator
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSBase
import org.apache.pdfbox.cos.COSFloat
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSString
import org.apache.pdfbox.pdfparser.PDFStreamParser
import org.apache.pdfbox.pdfwriter.ContentStreamWriter
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.common.PDStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition

/** The operators that show text; the content editor counts them, in content order, to name a paragraph's text. */
private val TEXT_OPERATORS = setOf("Tj", "TJ", "'", "\"")

/** The standard 14 font that stands for a face: the one it names or maps to, else Helvetica. */
internal fun standardFont(faceName: String) = PDType1Font(Standard14Fonts.getMappedFontName(faceName) ?: Standard14Fonts.FontName.HELVETICA)

/** The paragraphs of the pages of [document], as its content editor reads and writes them. */
internal class NativePdfPageText(private val document: NativeDocument) : NativeContentEditingPageText {

    override fun getParagraphs(pageIndex: Int): List<NativeTextParagraph> = synchronized(document) {
        val reader = LineReader()
        reader.startPage = pageIndex + 1
        reader.endPage = pageIndex + 1
        reader.getText(document.pdf)
        reader.endLine()
        val paragraphs = ArrayList<MutableList<LineReader.Line>>()
        for (line in reader.lines) {
            val last = paragraphs.lastOrNull()?.last()
            // A line goes on its paragraph where it shares the style and follows within a line and a half or so.
            val follows = last != null && line.faceName == last.faceName && abs(line.fontSize - last.fontSize) < 0.5f &&
                line.color == last.color && line.baseline - last.baseline in 0f..(1.7f * last.fontSize)
            if (follows) paragraphs.last() += line else paragraphs += mutableListOf(line)
        }
        paragraphs.map { lines ->
            val first = lines.first()
            NativeTextParagraph(
                lines.map { NativeTextLine(it.text, it.left, it.baseline) },
                first.faceName,
                first.fontSize,
                first.color,
                lines.flatMapTo(HashSet()) { it.textOperators },
            )
        }
    }

    override fun getFaceNames(): List<String> = synchronized(document) {
        document.pdf.pages.flatMap { page ->
            val resources = page.resources ?: return@flatMap emptyList()
            resources.fontNames.mapNotNull { resources.getFont(it)?.name?.substringAfter('+') }
        }.distinct()
    }

    override fun replaceParagraphs(pageIndex: Int, paragraphs: List<NativeTextParagraph>): List<Set<Int>> = synchronized(document) {
        val page = document.pdf.getPage(pageIndex)
        val tokens = PDFStreamParser(page).parse().toMutableList()
        val blanked = paragraphs.flatMapTo(HashSet()) { it.textOperators }
        var textOperators = 0
        for ((index, token) in tokens.withIndex()) {
            if (token !is Operator || token.name !in TEXT_OPERATORS) continue
            // The shown text is the operator's last operand; emptied, the operator still moves to the next line.
            if (textOperators++ in blanked) tokens[index - 1] = if (token.name == "TJ") COSArray() else COSString("")
        }
        // The old content goes inside q/Q, so the graphics state it leaves does not reach the new lines.
        val content = ArrayList<Any>(tokens.size + 2)
        content.add(Operator.getOperator("q"))
        content.addAll(tokens)
        content.add(Operator.getOperator("Q"))
        val shown = paragraphs.map { paragraph ->
            content.addAll(showParagraph(page, paragraph))
            (textOperators until textOperators + paragraph.lines.size).toSet().also { textOperators += paragraph.lines.size }
        }
        page.setContents(PDStream(document.pdf).apply { createOutputStream(COSName.FLATE_DECODE).use { ContentStreamWriter(it).writeTokens(content) } })
        shown
    }

    /** Reads a page's text into lines, noting the colour and the text operator of each glyph. */
    private class LineReader : PDFTextStripper() {
        class Line(val text: String, glyphs: List<TextPosition>, styles: Map<TextPosition, Pair<Int, Int>>) {
            val faceName: String = glyphs.first().font.name?.substringAfter('+') ?: "Helvetica"
            val fontSize = abs(glyphs.first().fontSizeInPt)
            val color = styles[glyphs.first()]?.first ?: 0
            val left = glyphs.minOf { it.xDirAdj }
            val baseline = glyphs.first().yDirAdj
            val textOperators = glyphs.mapNotNull { styles[it]?.second?.takeIf { operator -> operator >= 0 } }
        }

        val lines = ArrayList<Line>()
        private val styles = IdentityHashMap<TextPosition, Pair<Int, Int>>()
        private val text = StringBuilder()
        private val glyphs = ArrayList<TextPosition>()
        private var depth = 0
        private var textOperators = 0
        private var textOperator = -1

        init {
            sortByPosition = true
            listOf(
                SetNonStrokingColorSpace(this), SetNonStrokingColor(this), SetNonStrokingColorN(this),
                SetNonStrokingDeviceRGBColor(this), SetNonStrokingDeviceGrayColor(this), SetNonStrokingDeviceCMYKColor(this),
            ).forEach(::addOperator)
        }

        override fun processOperator(operator: Operator, operands: List<COSBase>?) {
            // Only the page's own operators are counted: those that an operator runs (a form's, or the Tj of a ')
            // are not, and their glyphs keep the operator that ran them. The T* that ' and " run comes without operands.
            if (depth == 0) textOperator = if (operator.name in TEXT_OPERATORS) textOperators++ else -1
            depth++
            try { super.processOperator(operator, operands) } finally { depth-- }
        }

        override fun processTextPosition(text: TextPosition) {
            val color = runCatching { graphicsState.nonStrokingColor.toRGB() }.getOrDefault(0)
            styles[text] = color to textOperator
            super.processTextPosition(text)
        }

        override fun writeString(text: String, textPositions: List<TextPosition>) {
            this.text.append(text)
            glyphs += textPositions
        }

        override fun writeWordSeparator() {
            text.append(' ')
        }

        override fun writeLineSeparator() = endLine()

        fun endLine() {
            if (glyphs.isNotEmpty()) lines += Line(text.toString(), glyphs, styles)
            text.setLength(0)
            glyphs.clear()
        }
    }
}

/**
 * The operators that show [paragraph] on [page] in its standard 14 font, each line at its place (measured from the
 * crop box's top-left), inside q/Q. The font goes into the page's resources.
 */
internal fun showParagraph(page: PDPage, paragraph: NativeTextParagraph): List<Any> {
    val font = standardFont(paragraph.faceName)
    val resources = page.resources ?: PDResources().also { page.resources = it }
    val box = page.cropBox
    fun number(value: Float) = COSFloat(value)
    val tokens = mutableListOf<Any>(Operator.getOperator("q"), Operator.getOperator("BT"), resources.add(font), number(paragraph.fontSize), Operator.getOperator("Tf"))
    val color = paragraph.color
    tokens.addAll(listOf(16, 8, 0).map { shift -> number(((color shr shift) and 0xff) / 255f) })
    tokens += Operator.getOperator("rg")
    for (line in paragraph.lines) {
        tokens.addAll(listOf(1f, 0f, 0f, 1f, box.lowerLeftX + line.left, box.upperRightY - line.baseline).map(::number))
        tokens += Operator.getOperator("Tm")
        // Characters the font cannot show are left out.
        val bytes = ByteArrayOutputStream()
        line.text.forEach { c -> runCatching { font.encode(c.toString()) }.onSuccess { bytes.write(it) } }
        tokens += COSString(bytes.toByteArray())
        tokens += Operator.getOperator("Tj")
    }
    tokens += Operator.getOperator("ET")
    tokens += Operator.getOperator("Q")
    return tokens
}

/** A paragraph drawn on its own: the view pixels ([left], [top], [width] x [height]) it covers, ARGB. */
internal class NativeParagraphRendering(val left: Int, val top: Int, val width: Int, val height: Int, val pixels: IntArray)

/**
 * Draws [paragraph] alone, as it stands on a page of [pageWidth] x [pageHeight] points, over its [bounds] (left, top,
 * right, bottom from the page's top-left), through the page-to-view [matrix] (3 x 3, row by row, PDF coordinates in).
 */
internal fun renderParagraph(paragraph: NativeTextParagraph, bounds: FloatArray, pageWidth: Float, pageHeight: Float, matrix: List<Float>): NativeParagraphRendering {
    val (a, b, c) = matrix
    val (d, e, f) = matrix.drop(3)
    val xs = ArrayList<Float>()
    val ys = ArrayList<Float>()
    for (x in listOf(bounds[0], bounds[2])) for (y in listOf(bounds[1], bounds[3])) {
        xs += a * x + b * (pageHeight - y) + c
        ys += d * x + e * (pageHeight - y) + f
    }
    val left = floor(xs.min()).toInt()
    val top = floor(ys.min()).toInt()
    val width = maxOf(1, ceil(xs.max()).toInt() - left)
    val height = maxOf(1, ceil(ys.max()).toInt() - top)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    PDDocument().use { pdf ->
        val page = PDPage(PDRectangle(pageWidth, pageHeight))
        pdf.addPage(page)
        page.setContents(PDStream(pdf).apply { createOutputStream().use { ContentStreamWriter(it).writeTokens(showParagraph(page, paragraph)) } })
        val graphics = image.createGraphics()
        graphics.background = Color(0, 0, 0, 0)
        graphics.translate(-left.toDouble(), -top.toDouble())
        // The renderer draws the page top-down (y' = height - y); the matrix takes PDF coordinates, so it is undone.
        graphics.transform(AffineTransform(a, d, -b, -e, b * pageHeight + c, e * pageHeight + f))
        PDFRenderer(pdf).renderPageToGraphics(0, graphics)
        graphics.dispose()
    }
    return NativeParagraphRendering(left, top, width, height, image.getRGB(0, 0, width, height, null, 0, width))
}

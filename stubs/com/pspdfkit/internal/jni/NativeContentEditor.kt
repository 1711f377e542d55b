// Stand-in for the native PDF engine's content editor of a document: it keeps the document's text blocks and answers
// the content-editing commands (JSON in, JSON out), measuring text with PDFBox's standard 14 font metrics. It reads
// and writes the page text through NativeContentEditingPageText.
package com.pspdfkit.internal.jni

import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

/** A line of a page's text: where it starts and its baseline, measured from the page's top-left in PDF points. */
class NativeTextLine(val text: String, val left: Float, val baseline: Float)

/** A paragraph of a page's text, with the page's text operators that show it (counted in content order). */
class NativeTextParagraph(
    val lines: List<NativeTextLine>,
    val faceName: String,
    val fontSize: Float,
    val color: Int,
    val textOperators: Set<Int>,
)

/** What the content editor reads from and writes to its document. */
interface NativeContentEditingPageText {
    /** The paragraphs of a page's text. */
    fun getParagraphs(pageIndex: Int): List<NativeTextParagraph>

    /** The names of the fonts that the document's pages use. */
    fun getFaceNames(): List<String>

    /**
     * Puts each paragraph's lines in place of the text its [NativeTextParagraph.textOperators] show; gives the text
     * operators that show each paragraph now. Other text operators keep their count.
     */
    fun replaceParagraphs(pageIndex: Int, paragraphs: List<NativeTextParagraph>): List<Set<Int>>
}

class NativeContentEditor(private val pageText: NativeContentEditingPageText) {

    private class Block(
        val id: UUID,
        val pageIndex: Int,
        var controlState: JsonObject,
        val faceName: String,
        val fontSize: Float,
        val color: Int,
        /** The block's text at each version; the last one is the current text. */
        val versions: MutableList<String>,
        /** The page's text operators that show the block, and the text and state they show. */
        var textOperators: Set<Int>,
    ) {
        var savedText = versions.last()
        var savedState = controlState

        val isChanged: Boolean get() = versions.last() != savedText || controlState != savedState
    }

    private val blocks = LinkedHashMap<UUID, Block>()
    private val detectedPages = HashSet<Int>()
    private val fonts = HashMap<Standard14Fonts.FontName, PDType1Font>()

    @Synchronized
    fun execute(command: NativeContentEditingCommand, inputJson: String): NativeContentEditingResult {
        return try {
            val input = Json.parseToJsonElement(inputJson)
            var pixels: IntArray? = null
            val result: JsonElement = when (command) {
                NativeContentEditingCommand.AVAILABLE_FACES -> JsonArray(
                    (Standard14Fonts.FontName.entries.map { it.getName() } + pageText.getFaceNames()).distinct().map { face ->
                        buildJsonObject {
                            put("faceName", face)
                            put("family", face.substringBefore('-'))
                        }
                    },
                )
                NativeContentEditingCommand.GET_TEXT_BLOCKS -> textBlocks(input.int("pageIndex"))
                NativeContentEditingCommand.DETECT_PARAGRAPHS -> {
                    val pageIndex = input.int("pageIndex")
                    if (detectedPages.add(pageIndex)) detectParagraphs(pageIndex)
                    textBlocks(pageIndex)
                }
                NativeContentEditingCommand.LAYOUT -> updateInfo(controlledBlock(input))
                NativeContentEditingCommand.INSERT_TEXT -> {
                    val block = controlledBlock(input)
                    val text = block.versions.last()
                    val range = input.jsonObject["range"]?.takeIf { it !is JsonNull }
                    val cursor = range?.int("begin") ?: input.jsonObject["cursor"]?.jsonPrimitive?.intOrNull ?: text.length
                    val end = range?.int("end") ?: cursor
                    require(cursor in 0..end && end <= text.length) { "Cursor $cursor or range end $end is outside the text block" }
                    val inserted = input.jsonObject.getValue("text").jsonPrimitive.content
                    block.versions += text.substring(0, cursor) + inserted + text.substring(end)
                    updateInfo(block)
                }
                NativeContentEditingCommand.INSERT_CONTENT_REF -> {
                    val block = controlledBlock(input)
                    block.versions += insertContentRef(block, input.jsonObject)
                    updateInfo(block)
                }
                NativeContentEditingCommand.RENDER_TEXT_BLOCK -> {
                    val block = controlledBlock(input)
                    val paragraph = paragraph(block)
                    val laid = layout(block)
                    val anchor = block.controlState.getValue("anchor").jsonObject
                    val left = anchor.float("x") + laid.offsetX
                    val top = anchor.float("y")
                    val bounds = floatArrayOf(left, top, left + laid.contentWidth, top + laid.lines.size * laid.lineHeight)
                    val matrix = input.jsonObject.getValue("matrix").jsonArray.map { it.jsonPrimitive.float }
                    val rendering = renderParagraph(paragraph, bounds, input.float("pageWidth"), input.float("pageHeight"), matrix)
                    pixels = rendering.pixels
                    buildJsonObject {
                        put("id", block.id.toString())
                        put("left", rendering.left)
                        put("top", rendering.top)
                        put("width", rendering.width)
                        put("height", rendering.height)
                    }
                }
            }
            NativeContentEditingResult(result.toString(), null, pixels)
        } catch (e: Exception) {
            NativeContentEditingResult(null, "$command failed: ${e.message}")
        }
    }

    /** Whether a block's text or state changed since the page showed it. */
    val hasUnsavedChanges: Boolean
        @Synchronized get() = blocks.values.any { it.isChanged }

    /** Writes each changed block into its page's content; tells whether there was one. */
    @Synchronized
    fun writeChanges(): Boolean {
        val changed = blocks.values.filter { it.isChanged }.groupBy { it.pageIndex }
        for ((pageIndex, pageBlocks) in changed) {
            val shown = pageText.replaceParagraphs(pageIndex, pageBlocks.map(::paragraph))
            pageBlocks.forEachIndexed { i, block ->
                block.textOperators = shown[i]
                block.savedText = block.versions.last()
                block.savedState = block.controlState
            }
        }
        return changed.isNotEmpty()
    }

    /** Each paragraph becomes a block anchored at its first line's top-left, its lines as far apart as on the page. */
    private fun detectParagraphs(pageIndex: Int) {
        for (paragraph in pageText.getParagraphs(pageIndex)) {
            val id = UUID.randomUUID()
            val first = paragraph.lines.first()
            val metrics = metrics(paragraph.faceName, paragraph.fontSize)
            blocks[id] = Block(
                id,
                pageIndex,
                buildJsonObject {
                    putJsonObject("anchor") {
                        put("x", paragraph.lines.minOf { it.left })
                        put("y", first.baseline - metrics.ascent)
                    }
                    put("maxWidth", JsonNull)
                    put("alignment", "begin")
                    val lineCount = paragraph.lines.size
                    put("lineSpacingFactor", if (lineCount > 1) (paragraph.lines.last().baseline - first.baseline) / (lineCount - 1) / metrics.lineHeight else null)
                },
                paragraph.faceName,
                paragraph.fontSize,
                paragraph.color,
                mutableListOf(paragraph.lines.joinToString("\n") { it.text }),
                paragraph.textOperators,
            )
        }
    }

    /** The block's current text as it would stand on the page: each line at its place. */
    private fun paragraph(block: Block): NativeTextParagraph {
        val laid = layout(block)
        val anchor = block.controlState.getValue("anchor").jsonObject
        val lines = laid.lines.mapIndexed { i, line ->
            val width = laid.widths[i]
            val left = anchor.float("x") + when (laid.alignment) {
                "center" -> -width / 2f
                "end" -> -width
                else -> 0f
            }
            NativeTextLine(line, left, anchor.float("y") + laid.ascent + i * laid.lineHeight)
        }
        return NativeTextParagraph(lines, block.faceName, block.fontSize, block.color, block.textOperators)
    }

    private fun textBlocks(pageIndex: Int) = JsonArray(
        blocks.values.filter { it.pageIndex == pageIndex }.map { block ->
            buildJsonObject {
                put("id", block.id.toString())
                put("externalControlState", block.controlState)
                put("updateInfo", updateInfo(block))
            }
        },
    )

    /** The block named by the input, with the control state the input brings. */
    private fun controlledBlock(input: JsonElement): Block {
        val id = UUID.fromString(input.jsonObject.getValue("textBlockId").jsonPrimitive.content)
        val block = requireNotNull(blocks[id]) { "No text block $id" }
        input.jsonObject["externalControlState"]?.let { block.controlState = it.jsonObject }
        return block
    }

    private fun insertContentRef(block: Block, input: JsonObject): String {
        val ref = input.getValue("contentRef").jsonObject
        val source = requireNotNull(blocks[UUID.fromString(ref.getValue("textBlockId").jsonPrimitive.content)]) {
            "No text block for the content reference"
        }
        val version = ref.getValue("version").jsonPrimitive.int
        val sourceText = requireNotNull(source.versions.getOrNull(version)) { "No version $version of the text block" }
        val range = ref["range"]?.takeIf { it !is JsonNull }?.jsonObject
        val content = if (range == null) sourceText else sourceText.substring(range.int("begin"), range.int("end"))
        val text = block.versions.last()
        val cursor = input["cursor"]?.jsonPrimitive?.intOrNull ?: return content
        require(cursor in 0..text.length) { "Cursor $cursor is outside the text block" }
        return text.substring(0, cursor) + content + text.substring(cursor)
    }

    private class Metrics(val font: PDType1Font, val size: Float) {
        val ascent = font.fontDescriptor.ascent / 1000f * size
        val lineHeight = (font.fontDescriptor.ascent - font.fontDescriptor.descent) / 1000f * size

        fun width(text: String) = text.sumOf { c ->
            val units = try {
                font.getStringWidth(c.toString())
            } catch (e: IllegalArgumentException) {
                font.averageFontWidth
            }
            units.toDouble()
        }.toFloat() / 1000f * size
    }

    private fun metrics(faceName: String, size: Float): Metrics {
        val face = Standard14Fonts.getMappedFontName(faceName) ?: Standard14Fonts.FontName.HELVETICA
        return Metrics(fonts.getOrPut(face) { standardFont(face.getName()) }, size)
    }

    /** A block's text laid out: lines broken at the maximum width, if any; [offsetX] from the anchor to the content. */
    private class Laid(
        val lines: List<String>,
        val widths: List<Float>,
        val ascent: Float,
        val lineHeight: Float,
        val alignment: String,
    ) {
        val contentWidth = widths.max()
        val offsetX = when (alignment) {
            "center" -> -contentWidth / 2f
            "end" -> -contentWidth
            else -> 0f
        }
    }

    private fun layout(block: Block): Laid {
        val metrics = metrics(block.faceName, block.fontSize)
        val state = block.controlState
        val maxWidth = state["maxWidth"]?.jsonPrimitive?.floatOrNull
        val text = block.versions.last()
        val lines = text.split('\n').flatMap { paragraph -> if (maxWidth == null) listOf(paragraph) else wrap(paragraph, maxWidth, metrics::width) }
        val lineSpacingFactor = state["lineSpacingFactor"]?.jsonPrimitive?.floatOrNull ?: 1f
        return Laid(lines, lines.map(metrics::width), metrics.ascent, metrics.lineHeight * lineSpacingFactor, state.getValue("alignment").jsonPrimitive.content)
    }

    /** The block's account after a command: its content's extent from the anchor, its text, version and style. */
    private fun updateInfo(block: Block): JsonObject {
        val laid = layout(block)
        val metrics = metrics(block.faceName, block.fontSize)
        val text = block.versions.last()
        return buildJsonObject {
            putJsonObject("contentRect") {
                putJsonObject("offset") {
                    put("x", laid.offsetX)
                    put("y", 0f)
                }
                putJsonObject("size") {
                    put("x", laid.contentWidth)
                    put("y", laid.lines.size * laid.lineHeight)
                }
            }
            put("text", text)
            put("maxCharWidth", text.filter { it != '\n' }.maxOfOrNull { metrics.width(it.toString()) } ?: 0f)
            put("version", block.versions.size - 1)
            putJsonObject("style") {
                put("faceName", block.faceName)
                put("size", block.fontSize)
                put("color", "#%06x".format(block.color and 0xffffff))
            }
        }
    }

    /** Breaks a paragraph into lines no wider than [maxWidth], at spaces where it can. */
    private fun wrap(paragraph: String, maxWidth: Float, width: (String) -> Float): List<String> {
        val lines = mutableListOf<String>()
        var line = ""
        for (word in paragraph.split(' ')) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            if (line.isNotEmpty() && width(candidate) > maxWidth) {
                lines += line
                line = word
            } else {
                line = candidate
            }
        }
        lines += line
        return lines
    }

    private fun JsonElement.int(key: String) = jsonObject.getValue(key).jsonPrimitive.int

    private fun JsonElement.float(key: String) = jsonObject.getValue(key).jsonPrimitive.float
}

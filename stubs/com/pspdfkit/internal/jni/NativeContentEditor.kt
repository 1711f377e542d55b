// Stand-in for the native PDF engine's content editor of a document: it keeps the document's text blocks and answers
// the content-editing commands (JSON in, JSON out), measuring text with PDFBox's standard 14 font metrics. The page
// text it starts from comes through NativeContentEditingPageText.
package com.pspdfkit.internal.jni

import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

/** A paragraph of a page's text: its top-left corner measured from the page's top-left, in PDF points. */
class NativeTextParagraph(
    val text: String,
    val left: Float,
    val top: Float,
    val faceName: String,
    val fontSize: Float,
    val color: Int,
    val maxWidth: Float? = null,
)

/** What the content editor reads from its document: the paragraphs of a page's text. */
fun interface NativeContentEditingPageText {
    fun getParagraphs(pageIndex: Int): List<NativeTextParagraph>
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
    )

    private val blocks = LinkedHashMap<UUID, Block>()
    private val detectedPages = HashSet<Int>()
    private val fonts = HashMap<Standard14Fonts.FontName, PDType1Font>()

    @Synchronized
    fun execute(command: NativeContentEditingCommand, inputJson: String): NativeContentEditingResult {
        return try {
            val input = Json.parseToJsonElement(inputJson)
            val result: JsonElement = when (command) {
                NativeContentEditingCommand.AVAILABLE_FACES -> JsonArray(
                    Standard14Fonts.FontName.entries.map { face ->
                        buildJsonObject {
                            put("faceName", face.getName())
                            put("family", face.getName().substringBefore('-'))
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
                    val cursor = input.jsonObject["cursor"]?.jsonPrimitive?.intOrNull ?: text.length
                    require(cursor in 0..text.length) { "Cursor $cursor is outside the text block" }
                    val inserted = input.jsonObject.getValue("text").jsonPrimitive.content
                    block.versions += text.substring(0, cursor) + inserted + text.substring(cursor)
                    updateInfo(block)
                }
                NativeContentEditingCommand.INSERT_CONTENT_REF -> {
                    val block = controlledBlock(input)
                    block.versions += insertContentRef(block, input.jsonObject)
                    updateInfo(block)
                }
            }
            NativeContentEditingResult(result.toString(), null)
        } catch (e: Exception) {
            NativeContentEditingResult(null, "$command failed: ${e.message}")
        }
    }

    private fun detectParagraphs(pageIndex: Int) {
        for (paragraph in pageText.getParagraphs(pageIndex)) {
            val id = UUID.randomUUID()
            blocks[id] = Block(
                id,
                pageIndex,
                buildJsonObject {
                    putJsonObject("anchor") {
                        put("x", paragraph.left)
                        put("y", paragraph.top)
                    }
                    put("maxWidth", paragraph.maxWidth)
                    put("alignment", "begin")
                    put("lineSpacingFactor", JsonNull)
                },
                paragraph.faceName,
                paragraph.fontSize,
                paragraph.color,
                mutableListOf(paragraph.text),
            )
        }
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

    /** Lays the block's current text out under its control state: lines broken at the maximum width, if any. */
    private fun updateInfo(block: Block): JsonObject {
        val face = Standard14Fonts.getMappedFontName(block.faceName) ?: Standard14Fonts.FontName.HELVETICA
        val font = fonts.getOrPut(face) { PDType1Font(face) }
        fun width(text: String) = text.sumOf { c ->
            val units = try {
                font.getStringWidth(c.toString())
            } catch (e: IllegalArgumentException) {
                font.averageFontWidth
            }
            units.toDouble()
        }.toFloat() / 1000f * block.fontSize

        val state = block.controlState
        val maxWidth = state["maxWidth"]?.jsonPrimitive?.floatOrNull
        val text = block.versions.last()
        val lines = text.split('\n').flatMap { paragraph -> if (maxWidth == null) listOf(paragraph) else wrap(paragraph, maxWidth, ::width) }
        val contentWidth = lines.maxOf { width(it) }
        val descriptor = font.fontDescriptor
        val lineSpacingFactor = state["lineSpacingFactor"]?.jsonPrimitive?.floatOrNull ?: 1f
        val lineHeight = (descriptor.ascent - descriptor.descent) / 1000f * block.fontSize * lineSpacingFactor
        val offsetX = when (state.getValue("alignment").jsonPrimitive.content) {
            "center" -> -contentWidth / 2f
            "end" -> -contentWidth
            else -> 0f
        }
        return buildJsonObject {
            putJsonObject("contentRect") {
                putJsonObject("offset") {
                    put("x", offsetX)
                    put("y", 0f)
                }
                putJsonObject("size") {
                    put("x", contentWidth)
                    put("y", lines.size * lineHeight)
                }
            }
            put("text", text)
            put("maxCharWidth", text.filter { it != '\n' }.maxOfOrNull { width(it.toString()) } ?: 0f)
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
}

// Shared by the Kotlin and Java parser stand-ins: runs a tree-sitter grammar over a text and builds the syntax-tree layer's nodes.
package com.intellij.platform.syntax.treesitter

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.tree.SyntaxNode
import org.treesitter.TSInputEncoding
import org.treesitter.TSLanguage
import org.treesitter.TSNode
import org.treesitter.TSParser

/**
 * A node of a grammar's concrete tree over `[start, end)` (char offsets). [kind] is the grammar's
 * node type, or the token text for unnamed tokens. Every non-blank stretch of a node's range that
 * no child covers is given as an unnamed child of its own, so the leaves hold every token.
 * [field] is the grammar's field name for the node in its parent, if any.
 */
class GrammarNode(
    val kind: String,
    val named: Boolean,
    val start: Int,
    val end: Int,
    val children: List<GrammarNode>,
    val isError: Boolean = false,
    val isExtra: Boolean = false,
    val field: String? = null,
)

/**
 * Parses [text] with [language]. Comments that the grammar leaves at the end of a node are moved
 * out after it, so they stand between the nodes they separate.
 */
fun parseGrammarTree(text: CharSequence, language: TSLanguage): GrammarNode {
    val string = text.toString()
    val parser = TSParser()
    parser.setLanguage(language)
    val tree = parser.parseStringEncoding(null, string, TSInputEncoding.TSInputEncodingUTF8)
    val offsets = CharOffsets(string)
    val root = tree.rootNode
    val children = grammarChildren(root, 0, string.length, string, offsets)
    return GrammarNode(root.type, true, 0, string.length, children, root.isError)
}

/** Maps UTF-8 byte offsets of a text to char offsets. */
private class CharOffsets(text: String) {
    private val byByte: IntArray? = if (text.all { it.code < 0x80 }) null else {
        val bytes = IntArray(text.toByteArray(Charsets.UTF_8).size + 1)
        var b = 0
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            val chars = Character.charCount(cp)
            val n = when {
                cp < 0x80 -> 1
                cp < 0x800 -> 2
                cp < 0x10000 -> 3
                else -> 4
            }
            repeat(n) { bytes[b + it] = i }
            b += n
            i += chars
        }
        bytes[b] = text.length
        bytes
    }

    fun of(byte: Int): Int = byByte?.get(byte) ?: byte
}

private fun grammarNode(node: TSNode, field: String?, text: String, offsets: CharOffsets): GrammarNode {
    val start = offsets.of(node.startByte)
    val end = offsets.of(node.endByte)
    val children = if (node.childCount == 0) emptyList() else grammarChildren(node, start, end, text, offsets)
    return GrammarNode(node.type, node.isNamed, start, end, children, node.isError, node.isExtra, field)
}

private fun grammarChildren(node: TSNode, start: Int, end: Int, text: String, offsets: CharOffsets): List<GrammarNode> {
    val result = ArrayList<GrammarNode>()
    var offset = start
    for (i in 0 until node.childCount) {
        val tsChild = node.getChild(i)
        if (tsChild.isMissing) continue
        var child = grammarNode(tsChild, node.getFieldNameForChild(i), text, offsets)
        if (child.end == child.start && child.children.isEmpty()) continue
        addGap(result, offset, child.start, text)
        // Comments the grammar kept at a node's end follow the node instead.
        val trailing = child.children.takeLastWhile { it.isExtra }
        if (trailing.isNotEmpty() && trailing.size < child.children.size && !child.isError) {
            val kept = child.children.dropLast(trailing.size)
            child = GrammarNode(child.kind, child.named, child.start, kept.last().end, kept, child.isError, child.isExtra, child.field)
            result += child
            for (extra in trailing) {
                addGap(result, result.last().end, extra.start, text)
                result += extra
            }
        } else {
            result += child
        }
        offset = maxOf(offset, result.last().end)
    }
    addGap(result, offset, end, text)
    return result
}

/** Adds each run of non-blank characters in `[from, to)` as an unnamed token. */
private fun addGap(result: MutableList<GrammarNode>, from: Int, to: Int, text: String) {
    var i = from
    while (i < to) {
        if (text[i].isWhitespace()) {
            i++
            continue
        }
        val runStart = i
        while (i < to && !text[i].isWhitespace()) i++
        result += GrammarNode(text.substring(runStart, i), false, runStart, i, emptyList())
    }
}

/**
 * Builds syntax nodes over [text]: each node spans its children, an empty one sits at a given offset.
 */
open class SyntaxShaper(val text: CharSequence) {
    fun leaf(type: SyntaxElementType, g: GrammarNode): SyntaxNode = SyntaxNode(type, g.start, g.end, text)

    fun node(type: SyntaxElementType, children: List<SyntaxNode>, at: Int = 0, errorMessage: String? = null): SyntaxNode =
        if (children.isEmpty()) SyntaxNode(type, at, at, text, errorMessage = errorMessage)
        else SyntaxNode(type, children.first().startOffset, children.last().endOffset, text, children, errorMessage)

    /** The root over the whole text; a blank text is one WHITE_SPACE leaf. */
    fun root(type: SyntaxElementType, children: List<SyntaxNode>): SyntaxNode = SyntaxNode(
        type, 0, text.length, text,
        children.ifEmpty { if (text.isEmpty()) children else listOf(SyntaxNode(SyntaxTokenTypes.WHITE_SPACE, 0, text.length, text)) },
    )

    /**
     * A doc comment over [g] as a [type] node: its [start] and [end] tokens, and between them a
     * leaf per run of asterisks ([asterisks]) or other non-blank characters ([data]).
     */
    fun docComment(
        type: SyntaxElementType, g: GrammarNode, start: SyntaxElementType, data: SyntaxElementType,
        asterisks: SyntaxElementType, end: SyntaxElementType,
    ): SyntaxNode {
        val parts = arrayListOf(SyntaxNode(start, g.start, g.start + 3, text))
        var i = g.start + 3
        val last = g.end - 2
        while (i < last) {
            if (text[i].isWhitespace()) { i++; continue }
            val runStart = i
            val stars = text[i] == '*'
            while (i < last && !text[i].isWhitespace() && (text[i] == '*') == stars) i++
            parts += SyntaxNode(if (stars) asterisks else data, runStart, i, text)
        }
        parts += SyntaxNode(end, last, g.end, text)
        return node(type, parts)
    }

    /** An error node over the grammar's error region. */
    fun error(children: List<SyntaxNode>, g: GrammarNode): SyntaxNode =
        if (children.isEmpty()) SyntaxNode(SyntaxTokenTypes.ERROR_ELEMENT, g.start, g.end, text, errorMessage = "unexpected input")
        else node(SyntaxTokenTypes.ERROR_ELEMENT, children, errorMessage = "unexpected input")
}

/**
 * Gives the leaves of the tree that [build] makes of a text as tokens, so the tokens are exactly
 * those the parser's tree holds. The last tree built is kept for the parser of the same text.
 */
open class TreeLexer(private val build: (CharSequence) -> SyntaxNode) : Lexer {
    private var leaves: List<SyntaxNode> = emptyList()
    private var index = 0

    override fun start(text: CharSequence) {
        val tree = build(text)
        lastTree.set(text to tree)
        leaves = ArrayList<SyntaxNode>().also { addLeaves(tree, it) }
        index = 0
    }

    private fun addLeaves(node: SyntaxNode, leaves: MutableList<SyntaxNode>) {
        var child = node.firstChild()
        if (child == null && node.endOffset > node.startOffset) leaves += node
        while (child != null) {
            addLeaves(child, leaves)
            child = child.nextSibling()
        }
    }

    override val tokenType: SyntaxElementType?
        get() = leaves.getOrNull(index)?.type

    override val tokenStart: Int
        get() = leaves.getOrNull(index)?.startOffset ?: 0

    override val tokenEnd: Int
        get() = leaves.getOrNull(index)?.endOffset ?: 0

    override fun advance() {
        index++
    }

    companion object {
        private val lastTree = ThreadLocal<Pair<CharSequence, SyntaxNode>?>()

        /** The tree a lexer of this thread built last for this very text, else a new one. */
        fun treeFor(text: CharSequence, build: (CharSequence) -> SyntaxNode): SyntaxNode {
            val last = lastTree.get()
            lastTree.set(null)
            return if (last != null && last.first === text) last.second else build(text)
        }
    }
}

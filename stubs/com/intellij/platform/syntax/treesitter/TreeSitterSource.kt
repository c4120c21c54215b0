// Helper of the tree-sitter stand-ins (Python, Go, Rust parsers): runs tree-sitter-ng over a text, in char offsets.
package com.intellij.platform.syntax.treesitter

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.tree.SyntaxNode
import org.treesitter.TSLanguage
import org.treesitter.TSNode
import org.treesitter.TSParser
import org.treesitter.TSTree

/**
 * The tree-sitter parse of [text] in [language]. Tree-sitter counts UTF-8 bytes; [start] and [end]
 * give a node's range in chars of the text.
 */
class TreeSitterSource(val text: CharSequence, language: TSLanguage) {
    private val charAt: IntArray
    private val tree: TSTree

    init {
        val string = text.toString()
        val bytes = string.toByteArray(Charsets.UTF_8)
        charAt = IntArray(bytes.size + 1)
        var b = 0
        var c = 0
        while (c < string.length) {
            val cp = string.codePointAt(c)
            // An unpaired surrogate is written as one '?' byte.
            val n = when {
                cp < 0x80 -> 1
                cp < 0x800 -> 2
                cp in 0xD800..0xDFFF -> 1
                cp < 0x10000 -> 3
                else -> 4
            }
            repeat(n) { charAt[b++] = c }
            c += Character.charCount(cp)
        }
        charAt[b] = c
        val parser = TSParser()
        parser.setLanguage(language)
        tree = parser.parseString(null, string)
    }

    val root: TSNode
        get() = tree.rootNode

    fun start(node: TSNode): Int = charAt[node.startByte]

    fun end(node: TSNode): Int = charAt[node.endByte]

    fun text(node: TSNode): String = text.substring(start(node), end(node))

    fun children(node: TSNode): List<TSNode> = List(node.childCount) { node.getChild(it) }

    /** The children with the field name each stands under (null where none). */
    fun fields(node: TSNode): List<Pair<String?, TSNode>> = List(node.childCount) { node.getFieldNameForChild(it) to node.getChild(it) }
}

/**
 * A node of [type] over `[start, end)` of [text] with [children] in text order; each stretch that no
 * child covers becomes the leaves [gap] makes for it. Empty children (tokens tree-sitter put in for
 * missing ones) are left out.
 */
fun composeNode(
    type: SyntaxElementType,
    start: Int,
    end: Int,
    text: CharSequence,
    children: List<SyntaxNode>,
    gap: (start: Int, end: Int) -> List<SyntaxNode>,
    errorMessage: String? = null,
): SyntaxNode {
    val all = ArrayList<SyntaxNode>(children.size)
    var offset = start
    for (child in children) {
        if (child.endOffset <= child.startOffset || child.startOffset < offset) continue
        if (child.startOffset > offset) all += gap(offset, child.startOffset)
        all += child
        offset = child.endOffset
    }
    if (end > offset) all += gap(offset, end)
    return SyntaxNode(type, start, end, text, all, errorMessage)
}

/**
 * Splits `text[start, end)` into runs of whitespace and of other chars, a leaf for each run of the
 * type [typeOf] gives.
 */
fun splitLeaves(text: CharSequence, start: Int, end: Int, typeOf: (CharSequence) -> SyntaxElementType): List<SyntaxNode> {
    val leaves = ArrayList<SyntaxNode>()
    var i = start
    while (i < end) {
        val blank = text[i].isWhitespace()
        var j = i + 1
        while (j < end && text[j].isWhitespace() == blank) j++
        leaves += SyntaxNode(typeOf(text.subSequence(i, j)), i, j, text)
        i = j
    }
    return leaves
}

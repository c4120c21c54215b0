// Stand-in for com.intellij.platform.syntax.tree.SyntaxNode: a node of a parsed syntax tree.
package com.intellij.platform.syntax.tree

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.element.SyntaxTokenTypes

/**
 * A node of [type] over `source[startOffset, endOffset)`, built bottom-up from its children in text
 * order (a leaf has none). Blank stretches of the range that no child covers become WHITE_SPACE
 * leaves, so the children's texts joined give the node's text wherever only whitespace is missing.
 * The node becomes the parent of its children.
 */
class SyntaxNode(
    val type: SyntaxElementType,
    val startOffset: Int,
    val endOffset: Int,
    private val source: CharSequence,
    children: List<SyntaxNode> = emptyList(),
    val errorMessage: String? = null,
) {
    private val children: List<SyntaxNode> = if (children.isEmpty()) children else withWhitespaceGaps(children)
    private var parent: SyntaxNode? = null
    private var index = 0

    init {
        this.children.forEachIndexed { i, child ->
            child.parent = this
            child.index = i
        }
    }

    val text: CharSequence
        get() = source.subSequence(startOffset, endOffset)

    fun parent(): SyntaxNode? = parent

    fun firstChild(): SyntaxNode? = children.firstOrNull()

    fun lastChild(): SyntaxNode? = children.lastOrNull()

    fun nextSibling(): SyntaxNode? = parent?.children?.getOrNull(index + 1)

    fun prevSibling(): SyntaxNode? = parent?.children?.getOrNull(index - 1)

    /**
     * The child whose range holds [offset] (start inclusive, end exclusive), or null.
     */
    fun childByOffset(offset: Int): SyntaxNode? {
        val i = children.binarySearch {
            when {
                it.endOffset <= offset -> -1
                it.startOffset > offset -> 1
                else -> 0
            }
        }
        return children.getOrNull(i)
    }

    override fun toString(): String = "$type[$startOffset, $endOffset)"

    private fun withWhitespaceGaps(children: List<SyntaxNode>): List<SyntaxNode> {
        val result = ArrayList<SyntaxNode>(children.size)
        var offset = startOffset
        fun fillUntil(end: Int) {
            if (end > offset && source.subSequence(offset, end).isBlank()) {
                result += SyntaxNode(SyntaxTokenTypes.WHITE_SPACE, offset, end, source)
            }
        }
        for (child in children) {
            fillUntil(child.startOffset)
            result += child
            offset = maxOf(offset, child.endOffset)
        }
        fillUntil(endOffset)
        return result
    }
}

// Helper of the tree-sitter stand-ins: a lexer whose tokens are the leaves of the tree a parser builds at once.
package com.intellij.platform.syntax.treesitter

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.tree.SyntaxNode

/**
 * Builds the whole tree of a text with [build] and gives its leaves as tokens, so the tokens are
 * those of the tree. The last tree built on this thread is kept for [treeOf], so the parse step
 * that follows the lexing of the same text does not build it again.
 */
class TreeLexer(private val build: (CharSequence) -> SyntaxNode) : Lexer {
    private var leaves: List<SyntaxNode> = emptyList()
    private var index = 0

    override fun start(text: CharSequence) {
        val root = build(text)
        last.set(text to root)
        leaves = generateSequence(root) { it.firstChild() }.last().let { first ->
            generateSequence(first) { it.nextLeaf() }.toList()
        }.filter { it.endOffset > it.startOffset }
        index = 0
    }

    override val tokenType: SyntaxElementType?
        get() = leaves.getOrNull(index)?.type

    override val tokenStart: Int
        get() = leaves[index].startOffset

    override val tokenEnd: Int
        get() = leaves[index].endOffset

    override fun advance() {
        index++
    }

    companion object {
        private val last = ThreadLocal<Pair<CharSequence, SyntaxNode>?>()

        /** The tree of [text]: the one just lexed on this thread when it is of the same text, else a new one. */
        fun treeOf(text: CharSequence, build: (CharSequence) -> SyntaxNode): SyntaxNode {
            val kept = last.get()
            last.set(null)
            return if (kept != null && kept.first === text) kept.second else build(text)
        }

        private fun SyntaxNode.nextLeaf(): SyntaxNode? {
            var node: SyntaxNode = this
            while (true) {
                val next = node.nextSibling()
                if (next != null) return generateSequence(next) { it.firstChild() }.last()
                node = node.parent() ?: return null
            }
        }
    }
}

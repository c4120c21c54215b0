// Stand-in for com.intellij.platform.syntax.parser.SyntaxTreeBuilder: what a language's parser feeds to build a tree.
package com.intellij.platform.syntax.parser

import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.tree.SyntaxNode

/**
 * Holds the lexer's tokens of [text]; a parser walks them with [advanceLexer] and brackets each node
 * with [mark] and [Marker.done]. Whitespace and comment tokens are skipped (the parser never sees
 * them) but stay in the tree as leaves; a node starts at its first token and ends at its last, so
 * trivia at its edges goes to the parent unless the binding policy pulls preceding comments in.
 * The parser must mark one root; tokens outside it are added to it, and it spans the whole text.
 * A parser that builds the tree itself hands it over with [setRoot] instead.
 */
class SyntaxTreeBuilder internal constructor(
    val text: CharSequence,
    lexer: Lexer,
    private val whitespaces: SyntaxElementTypeSet,
    private val comments: SyntaxElementTypeSet,
    private val cancellationProvider: CancellationProvider?,
    private val bindingPolicy: WhitespaceOrCommentBindingPolicy?,
) {
    private class Token(val type: SyntaxElementType, val start: Int, val end: Int)

    private class Done(val marker: Marker)

    private val tokens = ArrayList<Token>()
    private val production = ArrayList<Any>()
    private var current = 0
    private var readyRoot: SyntaxNode? = null

    init {
        lexer.start(text)
        while (true) {
            val type = lexer.tokenType ?: break
            cancellationProvider?.checkCancelled()
            tokens += Token(type, lexer.tokenStart, lexer.tokenEnd)
            lexer.advance()
        }
        skipTrivia()
    }

    /** The current token's type, null at the end. */
    val tokenType: SyntaxElementType?
        get() = tokens.getOrNull(current)?.type

    val tokenText: CharSequence?
        get() = tokens.getOrNull(current)?.let { text.subSequence(it.start, it.end) }

    val currentOffset: Int
        get() = tokens.getOrNull(current)?.start ?: text.length

    fun eof(): Boolean = current >= tokens.size

    fun advanceLexer() {
        if (eof()) return
        cancellationProvider?.checkCancelled()
        current++
        skipTrivia()
    }

    fun mark(): Marker = Marker(current).also { production += it }

    /** Adds an empty error node at the current token. */
    fun error(message: String) = mark().error(message)

    fun setRoot(root: SyntaxNode) {
        readyRoot = root
    }

    /**
     * This stub's markers have no rollbackTo and the builder no lookAhead; the public builder
     * offers both.
     */
    inner class Marker internal constructor(internal var startToken: Int) {
        internal var endToken = -1
        internal var type: SyntaxElementType? = null
        internal var errorMessage: String? = null

        /** Closes the node before the current token, without the trivia in front of it. */
        fun done(type: SyntaxElementType) {
            this.type = type
            endToken = current
            while (endToken > startToken && isTrivia(endToken - 1)) endToken--
            if (bindingPolicy?.bindsPrecedingComments(type) == true) bindPrecedingComments()
            production += Done(this)
        }

        fun error(message: String) {
            errorMessage = message
            done(SyntaxTokenTypes.ERROR_ELEMENT)
        }

        fun drop() {
            production.remove(this)
        }

        /** A new marker that opens where this one does, so it can enclose it. */
        fun precede(): Marker = Marker(startToken).also { production.add(production.indexOf(this), it) }

        private fun bindPrecedingComments() {
            val index = production.indexOf(this)
            // Enclosing markers that open at the same token move along with this one.
            var first = index
            while (first > 0 && (production[first - 1] as? Marker)?.startToken == startToken) first--
            val limit = when (val previous = production.getOrNull(first - 1)) {
                is Marker -> previous.startToken
                is Done -> previous.marker.endToken
                else -> 0
            }
            var start = startToken
            while (start > limit && isTrivia(start - 1)) start--
            while (start < startToken && tokens[start].type !in comments) start++
            for (i in first..index) (production[i] as Marker).startToken = start
        }
    }

    private fun isTrivia(index: Int): Boolean = tokens[index].type.let { it in whitespaces || it in comments }

    private fun skipTrivia() {
        while (current < tokens.size && isTrivia(current)) current++
    }

    internal fun buildTree(): SyntaxNode {
        readyRoot?.let { return it }

        val stack = ArrayDeque(listOf(ArrayList<SyntaxNode>()))
        val open = ArrayDeque<Marker>()
        var root: Marker? = null
        var next = 0
        fun addLeavesUntil(token: Int) {
            while (next < token) {
                val t = tokens[next++]
                stack.last() += SyntaxNode(t.type, t.start, t.end, text)
            }
        }
        for (event in production) {
            if (event is Marker) {
                addLeavesUntil(event.startToken)
                stack.addLast(ArrayList())
                open.addLast(event)
            } else {
                val marker = (event as Done).marker
                addLeavesUntil(marker.endToken)
                check(open.removeLast() === marker) { "markers of ${marker.type} do not nest" }
                val children = stack.removeLast()
                if (stack.size == 1) {
                    check(root == null) { "the parser marked more than one root" }
                    root = marker
                    stack.last() += children
                } else {
                    stack.last() += node(marker, children)
                }
            }
        }
        check(open.isEmpty()) { "a marker of the parser is not done" }
        addLeavesUntil(tokens.size)
        val rootMarker = checkNotNull(root) { "the parser marked no root" }
        return SyntaxNode(rootMarker.type!!, 0, text.length, text, stack.single(), rootMarker.errorMessage)
    }

    private fun node(marker: Marker, children: List<SyntaxNode>): SyntaxNode {
        val start = tokens.getOrNull(marker.startToken)?.start ?: text.length
        val end = if (marker.endToken > marker.startToken) tokens[marker.endToken - 1].end else start
        return SyntaxNode(marker.type!!, start, end, text, children, marker.errorMessage)
    }
}

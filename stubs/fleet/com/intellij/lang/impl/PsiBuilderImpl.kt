// Stand-in for the PsiBuilder implementation of fleet.com.intellij.lang.impl: lexes a whole text, then records markers and builds the tree.
package fleet.com.intellij.lang.impl

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhiteSpaceNode
import fleet.com.intellij.lang.WhitespacesAndCommentsBinder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.ILazyParseableElementType
import fleet.com.intellij.psi.tree.TokenSet

/**
 * Lexes [text] with [lexer] up front; [whitespaces] and [comments] are skipped by the parser and land in the
 * tree between nodes. Markers are kept in production order; [getTreeBuilt] turns them into [ASTNode]s.
 */
class PsiBuilderImpl private constructor(
    private val text: CharSequence,
    private val types: MutableList<IElementType>,
    private val starts: MutableList<Int>,
    private val whitespaces: TokenSet,
    private var comments: TokenSet,
) : PsiBuilder {
    constructor(text: CharSequence, lexer: Lexer, whitespaces: TokenSet, comments: TokenSet) :
        this(text, ArrayList(), ArrayList(), whitespaces, comments) {
        lexer.start(text, 0, text.length, 0)
        while (true) {
            val type = lexer.tokenType ?: break
            types.add(type)
            starts.add(lexer.tokenStart)
            lexer.advance()
        }
        starts.add(text.length)
        skipWhitespace()
    }

    private var current = 0
    private val production = ArrayList<Item>()
    private val userData = HashMap<Key<*>, Any?>()
    private val restoreOnRollback = ArrayList<Triple<Int, Int, IElementType>>()
    private var seq = 0

    private fun isSkipped(type: IElementType) = type in whitespaces || type in comments

    private fun skipWhitespace() {
        while (current < types.size && isSkipped(types[current])) current++
    }

    override fun getOriginalText(): CharSequence = text

    override fun getTokenType(): IElementType? = types.getOrNull(current)

    override fun getTokenText(): String? = if (current < types.size) text.subSequence(starts[current], starts[current + 1]).toString() else null

    override fun getCurrentOffset(): Int = starts[minOf(current, types.size)]

    /**
     * The content of a lazily parsed node over tokens [from, to): parsed by its type with a builder over
     * those tokens that shares this one's user data.
     */
    private fun parseLazy(type: ILazyParseableElementType, from: Int, to: Int): ASTNode {
        val sub = PsiBuilderImpl(text, ArrayList(types.subList(from, to)), ArrayList(starts.subList(from, to + 1)), whitespaces, comments)
        sub.userData.putAll(userData)
        sub.skipWhitespace()
        type.parse(sub)
        return sub.treeBuilt
    }

    override fun advanceLexer() {
        if (current < types.size) current++
        skipWhitespace()
    }

    override fun eof(): Boolean = current >= types.size

    override fun lookAhead(steps: Int): IElementType? {
        var i = current
        var left = steps
        while (i < types.size) {
            if (!isSkipped(types[i])) {
                if (left == 0) return types[i]
                left--
            }
            i++
        }
        return null
    }

    override fun rawLookup(steps: Int): IElementType? = types.getOrNull(current + steps)

    /**
     * A negative position is clamped to the first token's start in this stub, unlike IntelliJ's
     * builder, which gives -1 for it; a position past the last token gives the text length in
     * both.
     */
    override fun rawTokenTypeStart(steps: Int): Int = starts[(current + steps).coerceIn(0, types.size)]

    override fun rawAdvanceLexer(steps: Int) {
        current = (current + steps).coerceIn(0, types.size)
        skipWhitespace()
    }

    override fun remapCurrentToken(type: IElementType) {
        if (current < types.size) types[current] = type
    }

    override fun remapCurrentTokenAndRestoreOnRollback(type: IElementType) {
        if (current >= types.size) return
        restoreOnRollback.add(Triple(++seq, current, types[current]))
        types[current] = type
    }

    override fun setTokenTypeRemapper(remapper: PsiBuilder.ITokenTypeRemapper?) {
        // A null remapper is ignored here, and a given one rewrites every token at once, tokens
        // already passed included; IntelliJ's builder takes null to stop remapping and applies the
        // remapper only to tokens as they are read.
        if (remapper == null) return
        for (i in types.indices) types[i] = remapper.filter(types[i], starts[i], starts[i + 1], text)
        skipWhitespace()
    }

    override fun enforceCommentTokens(tokens: TokenSet) {
        comments = tokens
        skipWhitespace()
    }

    override fun getCommentTokens(): TokenSet = comments

    override fun mark(): PsiBuilder.Marker = StartMarker(current).also { production.add(it) }

    override fun error(messageText: String) {
        // Each call adds a new empty error node, even at a token that already has one; IntelliJ's
        // builder skips an error at the same token as the error just before it.
        mark().error(messageText)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

    override fun <T> putUserData(key: Key<T>, value: T?) {
        if (value == null) userData.remove(key) else userData[key] = value
    }

    private open inner class Item(val lexeme: Int) {
        val seqNo = ++seq
    }

    private inner class DoneItem(val start: StartMarker, lexeme: Int) : Item(lexeme)

    private inner class StartMarker(lexeme: Int) : Item(lexeme), PsiBuilder.Marker {
        var type: IElementType? = null
        var done: DoneItem? = null
        var errorMessage: String? = null
        var collapsed = false
        var left: WhitespacesAndCommentsBinder = WhitespacesBinders.DEFAULT_LEFT_BINDER
        var right: WhitespacesAndCommentsBinder = WhitespacesBinders.DEFAULT_RIGHT_BINDER

        private fun position(): Int {
            val i = production.lastIndexOf(this)
            check(i >= 0) { "Marker already dropped or rolled back" }
            return i
        }

        override fun precede(): PsiBuilder.Marker = StartMarker(lexeme).also { production.add(position(), it) }

        override fun drop() {
            production.removeAt(position())
        }

        override fun rollbackTo() {
            val i = position()
            production.subList(i, production.size).clear()
            current = lexeme
            val undone = restoreOnRollback.filter { it.first > seqNo }
            undone.asReversed().forEach { types[it.second] = it.third }
            restoreOnRollback.removeAll(undone)
        }

        override fun done(type: IElementType) {
            check(done == null) { "Marker already done" }
            this.type = type
            done = DoneItem(this, current).also { production.add(it) }
        }

        override fun collapse(type: IElementType) {
            done(type)
            collapsed = true
        }

        override fun doneBefore(type: IElementType, before: PsiBuilder.Marker) {
            val b = before as StartMarker
            this.type = type
            done = DoneItem(this, b.lexeme).also { production.add(b.position(), it) }
        }

        override fun error(message: String) {
            errorMessage = message
            done(TokenType.ERROR_ELEMENT)
        }

        override fun setCustomEdgeTokenBinders(left: WhitespacesAndCommentsBinder?, right: WhitespacesAndCommentsBinder?) {
            if (left != null) this.left = left
            if (right != null) this.right = right
        }
    }

    /**
     * Builds the tree: the first marker is the root and covers the whole text; every other done marker becomes
     * a node, its edges moved over neighbouring whitespace and comments by its binders; open markers are ignored.
     */
    override fun getTreeBuilt(): ASTNode {
        val items = production.filter { it !is StartMarker || it.done != null }
        val root = items.firstOrNull() as? StartMarker ?: throw IllegalStateException("Nothing was parsed")
        val startOf = HashMap<StartMarker, Int>()
        for (item in items) if (item is StartMarker) startOf[item] = leftEdge(item)
        // A marker that starts at the same token as the one after it also takes in what that one took in.
        for (i in items.size - 2 downTo 0) {
            val a = items[i] as? StartMarker ?: continue
            val b = items[i + 1] as? StartMarker ?: continue
            if (a.lexeme == b.lexeme) startOf[a] = minOf(startOf[a]!!, startOf[b]!!)
        }
        val stack = ArrayDeque<Triple<StartMarker, MutableList<ASTNode>, Int>>()
        var flushed = 0
        fun flush(upTo: Int) {
            val children = stack.last().second
            while (flushed < upTo) {
                val t = types[flushed]
                children.add(
                    if (t in whitespaces) WhiteSpaceNode(t, text, starts[flushed], starts[flushed + 1])
                    else ASTNode(t, text, starts[flushed], starts[flushed + 1])
                )
                flushed++
            }
        }
        var result: ASTNode? = null
        for (item in items) {
            if (item is StartMarker) {
                val start = if (item === root) 0 else maxOf(startOf[item]!!, flushed)
                if (item !== root) flush(start)
                stack.addLast(Triple(item, ArrayList(), start))
            } else {
                val marker = (item as DoneItem).start
                val (_, children, nodeStart) = stack.last()
                val end = if (marker === root) types.size else rightEdge(marker, item.lexeme)
                flush(maxOf(end, flushed))
                stack.removeLast()
                val startOffset = if (marker === root) starts.first() else (children.firstOrNull()?.startOffset ?: starts[minOf(nodeStart, types.size)])
                val endOffset = if (marker === root) starts.last() else (children.lastOrNull()?.endOffset ?: startOffset)
                val type = marker.type!!
                // A collapsed marker of a lazily parsed type has its content parsed right here,
                // while the tree is built; IntelliJ keeps such a node unparsed until its children
                // are first asked for.
                val node = if (marker.collapsed && type is ILazyParseableElementType && nodeStart < flushed) parseLazy(type, nodeStart, flushed)
                else ASTNode(type, text, startOffset, endOffset, marker.errorMessage)
                if (!marker.collapsed) children.forEach { node.addChild(it) }
                if (stack.isEmpty()) {
                    result = node
                    break
                }
                stack.last().second.add(node)
            }
        }
        return result ?: throw IllegalStateException("Root marker is not done")
    }

    private fun wsRunBefore(index: Int): Int {
        var k = index
        while (k > 0 && isSkipped(types[k - 1])) k--
        return k
    }

    private fun leftEdge(marker: StartMarker): Int {
        val from = wsRunBefore(marker.lexeme)
        val run = types.subList(from, marker.lexeme)
        return from + marker.left.getEdgePosition(run, from == 0) { tokenText(from + it) }
    }

    private fun rightEdge(marker: StartMarker, end: Int): Int {
        val from = wsRunBefore(end)
        val run = types.subList(from, end)
        return from + marker.right.getEdgePosition(run, end == types.size) { tokenText(from + it) }
    }

    private fun tokenText(i: Int): CharSequence = text.subSequence(starts[i], starts[i + 1])
}

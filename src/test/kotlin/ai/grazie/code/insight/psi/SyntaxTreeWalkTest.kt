/*
 * Builds a toy language from a hand-written lexer and a recursive parser, parses one fixed text
 * with the IntelliJ syntax library, and wraps the result as a Fleet syntax node. The lexer hands
 * tokens to the SyntaxTreeBuilder, which skips whitespace and comment tokens while the parser
 * moves forward. The binding policy, which matches only FUN nodes, decides where that trivia ends
 * up in the tree. The tests then check texts, offsets, leaf lookup, ancestry and a traversal that
 * stops descending at chosen nodes.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespaceOrCommentBindingPolicy
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.tree.parse
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.com.jetbrains.lang.syntax.findFirstChild
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SyntaxTreeWalkTest {
    private val file = SyntaxElementType("FILE")
    private val function = SyntaxElementType("FUN")
    private val block = SyntaxElementType("BLOCK")
    private val word = SyntaxElementType("WORD")
    private val brace = SyntaxElementType("BRACE")
    private val comment = SyntaxElementType("COMMENT")
    private val language = SyntaxLanguage("Toy")

    /** Words, braces, `//` comments and whitespace. */
    private class ToyLexer(val comment: SyntaxElementType, val brace: SyntaxElementType, val word: SyntaxElementType) : Lexer {
        private var text: CharSequence = ""
        override var tokenType: SyntaxElementType? = null
        override var tokenStart = 0
        override var tokenEnd = 0

        override fun start(text: CharSequence) {
            this.text = text
            advance()
        }

        // Each token starts where the previous one ended, and a null tokenType tells the builder
        // the text is exhausted.
        override fun advance() {
            tokenStart = tokenEnd
            if (tokenStart >= text.length) {
                tokenType = null
                return
            }
            val c = text[tokenStart]
            // endWhile returns the index of the first character at or after tokenStart that fails
            // p, or text.length if every character passes.
            fun endWhile(p: (Char) -> Boolean) = (tokenStart until text.length).firstOrNull { !p(text[it]) } ?: text.length
            when {
                c.isWhitespace() -> tokenType = SyntaxTokenTypes.WHITE_SPACE.also { tokenEnd = endWhile(Char::isWhitespace) }
                // A single '/' starts a comment that runs up to the newline but does not include
                // it, so the newline becomes whitespace.
                c == '/' -> tokenType = comment.also { tokenEnd = endWhile { it != '\n' } }
                c == '{' || c == '}' -> tokenType = brace.also { tokenEnd = tokenStart + 1 }
                else -> tokenType = word.also { tokenEnd = endWhile { it.isLetter() } }
            }
        }
    }

    /** file := ('fun' WORD '{' WORD* '}')* */
    private fun parseToy(builder: SyntaxTreeBuilder) {
        val root = builder.mark()
        // Each pass consumes one whole function, so the loop expects well-formed input and never
        // stops in the middle of a function.
        while (!builder.eof()) {
            val fn = builder.mark()
            // These two calls step over the 'fun' keyword and the function name.
            builder.advanceLexer()
            builder.advanceLexer()
            // The block marker is opened before '{', so the block's text includes both braces.
            val body = builder.mark()
            builder.advanceLexer()
            // Braces do not nest: the first '}' closes the body.
            while (builder.tokenText != "}") builder.advanceLexer()
            builder.advanceLexer()
            // Markers close innermost first, BLOCK and then FUN, as the builder requires nesting
            // to be kept.
            body.done(block)
            fn.done(function)
        }
        root.done(file)
    }

    /**
     * The text has a leading comment, a function with a body over several lines, a blank line and
     * an empty function.
     */
    private val text = "// says hi\nfun greet {\n  say hi\n}\n\nfun rest {}\n"

    /**
     * With this binding policy the leading comment ends up inside the first FUN node, while the
     * newlines between functions stay as children of FILE, as the tests assert.
     */
    private fun parseText() = parse(
        input = text,
        createLexer = { ToyLexer(comment, brace, word) },
        createParser = ::parseToy,
        whitespaceTokens = syntaxElementTypeSetOf(SyntaxTokenTypes.WHITE_SPACE),
        commentTokens = syntaxElementTypeSetOf(comment),
        languageProvider = { sequenceOf(language) },
        cancellationProvider = null,
        isPartialParsing = null,
        whitespaceOrCommentBindingPolicy = WhitespaceOrCommentBindingPolicy { it == function },
    ).asFleetSyntaxNode { language }

    @Test
    fun `a parsed tree walks with the offsets and texts of the source`() {
        val root = parseText()
        assertEquals(text, root.textAsStr)
        // The root covers the whole text, from 0 to text.length.
        assertEquals(0 to text.length, root.startOffsetAsInt to root.endOffsetAsInt)

        val functions = root.children().filter { it.type == function }.toList()
        // The first function starts with the bound comment, and neither function includes the
        // newline after its closing brace.
        assertEquals(listOf("// says hi\nfun greet {\n  say hi\n}", "fun rest {}"), functions.map { it.textAsStr })
        assertEquals(text.indexOf("fun rest"), functions[1].startOffsetAsInt)
        // Children cover their parent: whitespace and comments stay in the tree as leaves.
        assertEquals(text, root.children().joinToString("") { it.text })
        assertEquals(functions[0].textAsStr, functions[0].children().joinToString("") { it.text })

        // This is the offset of "hi" inside "say hi", not of the "hi" in the comment.
        val offset = text.indexOf("hi\n}")
        val leaf = root.findLeaf(offset)!!
        assertEquals("hi", leaf.getTextAsStr())
        assertEquals(offset until offset + 2, leaf.getStartOffsetAsInt() until leaf.getEndOffsetAsInt())
        // descendantsByOffset yields the chain of nodes from the root down to the leaf at the
        // offset.
        assertEquals(listOf(file, function, block, word), root.descendantsByOffset(offset).map { it.type }.toList())
        assertTrue(leaf.isInheritorOfAny(syntaxElementTypeSetOf(block)))
        assertEquals(root, leaf.findRoot())
        // findFirstChild looks only at direct children, and BLOCK is a direct child of FUN.
        assertEquals(block, functions[0].findFirstChild(block)?.type)
    }

    @Test
    fun `offsets between and past nodes find no leaf and trivia stay outside unbound nodes`() {
        val root = parseText()
        // An offset equal to text.length lies past the last character, so no leaf contains it.
        assertEquals(null, root.findLeaf(text.length))
        val body = root.children().first { it.type == function }.findFirstChild(block)!!
        assertEquals("{\n  say hi\n}", body.textAsStr)
        val visited = mutableListOf<String>()
        // The first lambda decides whether to descend. FUN nodes are still visited but their
        // children are not, so the list holds the root and then each top-level child in order,
        // with no block or word.
        root.visitDescendants({ it.type != function }) { visited += it.textAsStr }
        assertEquals(listOf(text, "// says hi\nfun greet {\n  say hi\n}", "\n\n", "fun rest {}", "\n"), visited)
    }
}

// Stand-in for fleet.com.jetbrains.python.syntax.element.PyTokenTypes: the token types of Python syntax trees.
package fleet.com.jetbrains.python.syntax.element

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import java.util.concurrent.ConcurrentHashMap

/**
 * The leaves of a Python tree: names, keywords, operators, literals, comments and whitespace. A
 * token without a constant here gets a type made once from its text ([forText]).
 */
object PyTokenTypes {
    @JvmField val IDENTIFIER = SyntaxElementType("Py:IDENTIFIER")
    @JvmField val END_OF_LINE_COMMENT = SyntaxElementType("Py:END_OF_LINE_COMMENT")
    @JvmField val DOCSTRING = SyntaxElementType("Py:DOCSTRING")
    @JvmField val SINGLE_QUOTED_STRING = SyntaxElementType("Py:SINGLE_QUOTED_STRING")
    @JvmField val TRIPLE_QUOTED_STRING = SyntaxElementType("Py:TRIPLE_QUOTED_STRING")
    @JvmField val INTEGER_LITERAL = SyntaxElementType("Py:INTEGER_LITERAL")
    @JvmField val FLOAT_LITERAL = SyntaxElementType("Py:FLOAT_LITERAL")

    /** The line break that ends a logical line. */
    @JvmField val STATEMENT_BREAK = SyntaxElementType("Py:STATEMENT_BREAK")
    /** Whitespace holding a line break (with the indentation after it). */
    @JvmField val LINE_BREAK = SyntaxElementType("Py:LINE_BREAK")
    @JvmField val SPACE = SyntaxElementType("Py:SPACE")
    @JvmField val TAB = SyntaxElementType("Py:TAB")
    @JvmField val FORMFEED = SyntaxElementType("Py:FORMFEED")

    /** Whitespace within a line. */
    @JvmField val WHITESPACE: SyntaxElementTypeSet = syntaxElementTypeSetOf(SPACE, TAB, FORMFEED)

    @JvmField val COLON = token(":", "Py:COLON")
    @JvmField val COMMA = token(",", "Py:COMMA")
    @JvmField val DOT = token(".", "Py:DOT")
    @JvmField val EQ = token("=", "Py:EQ")
    @JvmField val LPAR = token("(", "Py:LPAR")
    @JvmField val RPAR = token(")", "Py:RPAR")
    @JvmField val MULT = token("*", "Py:MULT")
    @JvmField val EXP = token("**", "Py:EXP")
    @JvmField val AS_KEYWORD = token("as", "Py:AS_KEYWORD")
    @JvmField val IMPORT_KEYWORD = token("import", "Py:IMPORT_KEYWORD")
    @JvmField val FROM_KEYWORD = token("from", "Py:FROM_KEYWORD")

    /** The type of the operator or keyword token [text]: `if` gives Py:IF_KEYWORD, `+=` gives Py:+=. */
    fun forText(text: CharSequence): SyntaxElementType = Tokens.byText.computeIfAbsent(text.toString()) {
        SyntaxElementType(if (it.all(Char::isLetter)) "Py:${it.uppercase()}_KEYWORD" else "Py:$it")
    }

    private fun token(text: String, name: String): SyntaxElementType = SyntaxElementType(name).also { Tokens.byText[text] = it }

    private object Tokens {
        val byText = ConcurrentHashMap<String, SyntaxElementType>()
    }
}

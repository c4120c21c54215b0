// Stand-in for fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens: the token types of Kotlin source.
package fleet.org.jetbrains.kotlin.kmp.lexer

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import java.util.concurrent.ConcurrentHashMap

/**
 * Kotlin token types; one type per name, so a token found by its text ([token]) is the same
 * object as the constant of that name.
 */
object KtTokens {
    private val types = ConcurrentHashMap<String, SyntaxElementType>()

    private fun type(name: String): SyntaxElementType = types.computeIfAbsent(name) { SyntaxElementType(it) }

    val WHITE_SPACE: SyntaxElementType = SyntaxTokenTypes.WHITE_SPACE.also { types["WHITE_SPACE"] = it }
    val IDENTIFIER = type("IDENTIFIER")
    val EOL_COMMENT = type("EOL_COMMENT")
    val BLOCK_COMMENT = type("BLOCK_COMMENT")
    val DOC_COMMENT = type("KDoc")
    val SHEBANG_COMMENT = type("SHEBANG_COMMENT")
    val KDOC_START = type("KDOC_START")
    val KDOC_END = type("KDOC_END")
    val KDOC_TEXT = type("KDOC_TEXT")
    val KDOC_LEADING_ASTERISK = type("KDOC_LEADING_ASTERISK")
    val OPEN_QUOTE = type("OPEN_QUOTE")
    val CLOSING_QUOTE = type("CLOSING_QUOTE")
    val REGULAR_STRING_PART = type("REGULAR_STRING_PART")
    val ESCAPE_SEQUENCE = type("ESCAPE_SEQUENCE")
    val SHORT_TEMPLATE_ENTRY_START = type("SHORT_TEMPLATE_ENTRY_START")
    val LONG_TEMPLATE_ENTRY_START = type("LONG_TEMPLATE_ENTRY_START")
    val LONG_TEMPLATE_ENTRY_END = type("LONG_TEMPLATE_ENTRY_END")
    val LBRACE = type("LBRACE")
    val RBRACE = type("RBRACE")
    val LPAR = type("LPAR")
    val RPAR = type("RPAR")
    val DOT = type("DOT")
    val SAFE_ACCESS = type("SAFE_ACCESS")
    val MUL = type("MUL")
    val EQ = type("EQ")
    val COLON = type("COLON")
    val COMMA = type("COMMA")
    val SEMICOLON = type("SEMICOLON")
    val ARROW = type("ARROW")
    val IMPORT_KEYWORD = type("IMPORT_KEYWORD")
    val PRIVATE_MODIFIER = type("PRIVATE_MODIFIER")
    val ELSE_KEYWORD = type("ELSE_KEYWORD")

    val WHITESPACES: SyntaxElementTypeSet = syntaxElementTypeSetOf(WHITE_SPACE)

    val COMMENTS: SyntaxElementTypeSet = syntaxElementTypeSetOf(EOL_COMMENT, BLOCK_COMMENT, DOC_COMMENT, SHEBANG_COMMENT)

    private val punctuation = mapOf(
        "{" to "LBRACE", "}" to "RBRACE", "(" to "LPAR", ")" to "RPAR", "[" to "LBRACKET", "]" to "RBRACKET",
        "." to "DOT", "?." to "SAFE_ACCESS", "*" to "MUL", "+" to "PLUS", "-" to "MINUS", "/" to "DIV", "%" to "PERC",
        "=" to "EQ", "==" to "EQEQ", "!=" to "EXCLEQ", "===" to "EQEQEQ", "!==" to "EXCLEQEQEQ", "<" to "LT", ">" to "GT",
        "<=" to "LTEQ", ">=" to "GTEQ", "&&" to "ANDAND", "||" to "OROR", "!" to "EXCL", "!!" to "EXCLEXCL",
        "++" to "PLUSPLUS", "--" to "MINUSMINUS", "+=" to "PLUSEQ", "-=" to "MINUSEQ", "*=" to "MULTEQ", "/=" to "DIVEQ",
        "%=" to "PERCEQ", ":" to "COLON", "::" to "COLONCOLON", ";" to "SEMICOLON", "," to "COMMA", "->" to "ARROW",
        "?" to "QUEST", "?:" to "ELVIS", ".." to "RANGE", "..<" to "RANGE_UNTIL", "@" to "AT", "$" to "SHORT_TEMPLATE_ENTRY_START",
        "\${" to "LONG_TEMPLATE_ENTRY_START", "#!" to "SHEBANG_COMMENT", "_" to "IDENTIFIER",
    )

    private val modifiers = setOf(
        "abstract", "enum", "open", "inner", "override", "private", "public", "internal", "protected", "out", "vararg",
        "reified", "companion", "sealed", "lateinit", "data", "inline", "noinline", "tailrec", "external", "annotation",
        "crossinline", "const", "operator", "infix", "suspend", "expect", "actual", "fun", "value", "final",
    )

    /**
     * The type of a keyword, modifier or punctuation token of [text]: `fun` as a keyword gives
     * FUN_KEYWORD, `private` PRIVATE_MODIFIER, `{` LBRACE; other texts get a type of their own.
     */
    fun token(text: String, modifier: Boolean = false): SyntaxElementType {
        // Names without a constant above, such as FUN_KEYWORD or PLUS, exist in this stub only as
        // types made here on request, whereas the library's KtTokens declares them as fields.
        punctuation[text]?.let { return type(it) }
        if (text.isNotEmpty() && text.all { it.isLetter() }) {
            val suffix = if (modifier && text in modifiers) "_MODIFIER" else "_KEYWORD"
            return type(text.uppercase() + suffix)
        }
        return type(text)
    }
}

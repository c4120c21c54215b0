// Stand-in for com.intellij.java.syntax.element.JavaSyntaxTokenType: the token types of Java source.
package com.intellij.java.syntax.element

import com.intellij.platform.syntax.SyntaxElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * Java token types; one type per name, so a token found by its text ([token]) is the same object
 * as the constant of that name.
 */
object JavaSyntaxTokenType {
    private val types = ConcurrentHashMap<String, SyntaxElementType>()

    private fun type(name: String): SyntaxElementType = types.computeIfAbsent(name) { SyntaxElementType(it) }

    val IDENTIFIER = type("IDENTIFIER")
    val END_OF_LINE_COMMENT = type("END_OF_LINE_COMMENT")
    val C_STYLE_COMMENT = type("C_STYLE_COMMENT")
    val STRING_LITERAL = type("STRING_LITERAL")
    val TEXT_BLOCK_LITERAL = type("TEXT_BLOCK_LITERAL")
    val LBRACE = type("LBRACE")
    val RBRACE = type("RBRACE")
    val LPARENTH = type("LPARENTH")
    val RPARENTH = type("RPARENTH")
    val SEMICOLON = type("SEMICOLON")
    val COMMA = type("COMMA")
    val DOT = type("DOT")
    val ELLIPSIS = type("ELLIPSIS")
    val ASTERISK = type("ASTERISK")
    val COLON = type("COLON")
    val ARROW = type("ARROW")
    val IMPORT_KEYWORD = type("IMPORT_KEYWORD")
    val PRIVATE_KEYWORD = type("PRIVATE_KEYWORD")
    val ELSE_KEYWORD = type("ELSE_KEYWORD")
    val FINALLY_KEYWORD = type("FINALLY_KEYWORD")

    private val punctuation = mapOf(
        "{" to "LBRACE", "}" to "RBRACE", "(" to "LPARENTH", ")" to "RPARENTH", "[" to "LBRACKET", "]" to "RBRACKET",
        ";" to "SEMICOLON", "," to "COMMA", "." to "DOT", "..." to "ELLIPSIS", "@" to "AT", "=" to "EQ", "==" to "EQEQ",
        "!=" to "NE", "<" to "LT", ">" to "GT", "<=" to "LE", ">=" to "GE", "!" to "EXCL", "~" to "TILDE", "?" to "QUEST",
        ":" to "COLON", "::" to "DOUBLE_COLON", "->" to "ARROW", "+" to "PLUS", "-" to "MINUS", "*" to "ASTERISK",
        "/" to "DIV", "%" to "PERC", "&" to "AND", "|" to "OR", "^" to "XOR", "&&" to "ANDAND", "||" to "OROR",
        "++" to "PLUSPLUS", "--" to "MINUSMINUS", "<<" to "LTLT", ">>" to "GTGT", ">>>" to "GTGTGT", "+=" to "PLUSEQ",
        "-=" to "MINUSEQ", "*=" to "ASTERISKEQ", "/=" to "DIVEQ", "%=" to "PERCEQ", "&=" to "ANDEQ", "|=" to "OREQ",
        "^=" to "XOREQ", "<<=" to "LTLTEQ", ">>=" to "GTGTEQ", ">>>=" to "GTGTGTEQ",
    )

    /** The type of a keyword or punctuation token of [text]: `class` gives CLASS_KEYWORD, `(` LPARENTH. */
    fun token(text: String): SyntaxElementType {
        punctuation[text]?.let { return type(it) }
        // The library has no such lookup by text. Here any all-letter text gives a keyword type,
        // whether it is a keyword or not (foo gives FOO_KEYWORD), and hyphens become underscores
        // (non-sealed gives NON_SEALED_KEYWORD).
        if (text.isNotEmpty() && text.all { it.isLetter() || it == '-' }) return type(text.uppercase().replace('-', '_') + "_KEYWORD")
        // Other text not in the table gets a type named by the text itself.
        return type(text)
    }
}

// Stand-in for com.intellij.platform.syntax.lexer.Lexer: splits text into tokens for the tree builder.
package com.intellij.platform.syntax.lexer

import com.intellij.platform.syntax.SyntaxElementType

/**
 * After [start], [tokenType] is the current token's type (null at the end), [tokenStart] and
 * [tokenEnd] its range in the text; [advance] moves to the next token.
 */
interface Lexer {
    fun start(text: CharSequence)

    val tokenType: SyntaxElementType?

    val tokenStart: Int

    val tokenEnd: Int

    fun advance()
}

// Stand-in for com.intellij.platform.syntax.LanguageSyntaxDefinition: what parse needs to know of a language.
package com.intellij.platform.syntax

import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

/**
 * The lexer, parser and trivia token sets of one language.
 */
interface LanguageSyntaxDefinition {
    fun createLexer(): Lexer

    fun parse(builder: SyntaxTreeBuilder)

    val whitespaces: SyntaxElementTypeSet

    val comments: SyntaxElementTypeSet
}

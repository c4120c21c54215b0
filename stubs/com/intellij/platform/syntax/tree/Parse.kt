// Stand-in for com.intellij.platform.syntax.tree.parse: runs a language's lexer and parser over a text into a tree.
package com.intellij.platform.syntax.tree

import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespaceOrCommentBindingPolicy
import com.intellij.platform.syntax.util.language.SyntaxElementLanguageProvider

/**
 * Lexes [input] with a new lexer, lets the parser mark the nodes, and returns the root, which spans
 * the whole input. The tree is of one language, so [languageProvider] and [isPartialParsing] are not
 * consulted; [cancellationProvider] is checked once per token.
 */
fun parse(
    input: CharSequence,
    createLexer: () -> Lexer,
    createParser: (SyntaxTreeBuilder) -> Unit,
    whitespaceTokens: SyntaxElementTypeSet,
    commentTokens: SyntaxElementTypeSet,
    languageProvider: SyntaxElementLanguageProvider,
    cancellationProvider: CancellationProvider?,
    isPartialParsing: Boolean?,
    whitespaceOrCommentBindingPolicy: WhitespaceOrCommentBindingPolicy? = null,
): SyntaxNode {
    val builder = SyntaxTreeBuilder(
        input, createLexer(), whitespaceTokens, commentTokens, cancellationProvider, whitespaceOrCommentBindingPolicy,
    )
    createParser(builder)
    return builder.buildTree()
}

/**
 * Parses [text] with the lexer, parser and trivia sets of [definition].
 */
fun parse(
    text: CharSequence,
    definition: LanguageSyntaxDefinition,
    languages: SyntaxElementLanguageProvider,
    cancellationProvider: CancellationProvider?,
    isPartialParsing: Boolean? = null,
): SyntaxNode = parse(
    text, definition::createLexer, definition::parse, definition.whitespaces, definition.comments,
    languages, cancellationProvider, isPartialParsing,
)

/*
 * Builds a Parser that lexes and parses Kotlin text with the platform syntax library. It then
 * wraps the resulting tree as a Fleet syntax node tagged with a Kotlin language object.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.tree.parse
import fleet.org.jetbrains.kotlin.kmp.lexer.KotlinLexer
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser

fun KotlinParser(): Parser {
    val language = SyntaxLanguage("Kotlin")

    // Whitespace and comment token sets are passed separately from the grammar. One language
    // object is created per factory call and shared by every parse made through the returned
    // Parser.
    return Parser { input, cancellationProvider ->
        parse(
            input,
            ::KotlinLexer,
            KotlinParser(false, true)::parse,
            KtTokens.WHITESPACES,
            KtTokens.COMMENTS,
            { sequenceOf(language) },
            cancellationProvider,
            null
        ).asFleetSyntaxNode { language }
    }
}

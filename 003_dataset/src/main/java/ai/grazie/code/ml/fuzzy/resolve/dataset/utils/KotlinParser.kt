/*
 * Builds a Parser that lexes with KotlinLexer, parses with the imported KMP KotlinParser and
 * treats KtTokens whitespace and comments as trivia, then converts the result to a Fleet
 * SyntaxNode. One SyntaxLanguage named Kotlin is created per factory call and shared by every
 * parse the returned Parser runs.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.tree.parse
import fleet.org.jetbrains.kotlin.kmp.lexer.KotlinLexer
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser
import kotlin.sequences.sequenceOf

public fun KotlinParser(): Parser {
    val language = SyntaxLanguage("Kotlin")

    return Parser { input, cancellationProvider ->
        parse(
            input = input,
            createLexer = { KotlinLexer() },
            createParser = KotlinParser(
                useRecoveryTokenSet = false,
                preferBlockOnResolveAmbiguityBetweenTheBlockAndLambda = true,
            )::parse,

            whitespaceTokens = KtTokens.WHITESPACES,
            commentTokens = KtTokens.COMMENTS,
            cancellationProvider = cancellationProvider,
            languageProvider = { sequenceOf(language) },
            isPartialParsing = null,
        ).asFleetSyntaxNode { language }
    }
}

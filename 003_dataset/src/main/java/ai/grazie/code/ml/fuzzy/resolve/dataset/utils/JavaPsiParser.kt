/*
 * Builds a Java syntax tree with the platform parse function and converts it to a Fleet SyntaxNode
 * tagged with JavaSyntaxDefinition.language. Both the lexer and the parser are created for
 * LanguageLevel.JDK_21. The whitespace tokens, comment tokens and their binding policy all come
 * from JavaSyntaxDefinition. The nullable cancellation provider is passed through unchanged.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import com.intellij.java.syntax.JavaSyntaxDefinition
import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.tree.parse
import com.intellij.platform.syntax.util.language.SyntaxElementLanguageProvider
import fleet.com.intellij.multiplatform.pom.java.LanguageLevel
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.sequences.sequenceOf

// Parses Java source at the JDK 21 language level into a Fleet syntax node.
public fun parseJava(
    text: CharSequence,
    cancellationProvider: CancellationProvider?,
): SyntaxNode = parse(
    input = text,
    createLexer = { JavaSyntaxDefinition.createLexer(LanguageLevel.JDK_21) },
    createParser = { builder -> JavaSyntaxDefinition.parse(LanguageLevel.JDK_21, builder) },

    whitespaceTokens = JavaSyntaxDefinition.whitespaces,
    commentTokens = JavaSyntaxDefinition.comments,
    languageProvider = SyntaxElementLanguageProvider {
        // Ignores its argument and returns a sequence holding only the Java language on each call.
        sequenceOf(JavaSyntaxDefinition.language)
    },
    cancellationProvider = cancellationProvider,
    isPartialParsing = null,
    whitespaceOrCommentBindingPolicy = JavaSyntaxDefinition.whitespaceOrCommentBindingPolicy,
).asFleetSyntaxNode { JavaSyntaxDefinition.language }

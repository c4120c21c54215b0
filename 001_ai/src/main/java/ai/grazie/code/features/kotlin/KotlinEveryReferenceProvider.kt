/*
 * Sets up the shared PSI every-reference provider for Kotlin: it fixes the language to Kotlin and
 * supplies the syntax types to match, passing the other providers through unchanged.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiEveryReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

/**
 * The first set holds Kotlin reference expressions and the second holds identifier tokens, and the
 * base class decides how each is used.
 */
class KotlinEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiEveryReferenceProvider<Path>(
    languageProvider,
    documentProvider,
    Language.Kotlin,
    syntaxElementTypeSetOf(KtNodeTypes.REFERENCE_EXPRESSION),
    syntaxElementTypeSetOf(KtTokens.IDENTIFIER),
    syntaxNodeProvider,
)

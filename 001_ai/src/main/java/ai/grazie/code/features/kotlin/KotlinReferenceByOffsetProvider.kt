/*
 * Adapts the shared by-offset reference lookup to Kotlin syntax. The base class receives the
 * Kotlin language tag and a Kotlin code block provider built from the same document and syntax
 * node providers, and it calls the two checks here to classify nodes.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

class KotlinReferenceByOffsetProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceByOffsetProvider<Path>(
    languageProvider,
    documentProvider,
    Language.Kotlin,
    syntaxNodeProvider,
    PsiKotlinCodeBlockProvider(documentProvider, syntaxNodeProvider),
) {
    /**
     * Matches by exact node type only, so every other token type returns false.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == KtTokens.IDENTIFIER
    }

    override fun isReference(node: SyntaxNode): Boolean {
        return node.type == KtNodeTypes.REFERENCE_EXPRESSION
    }
}

/*
 * Finds Kotlin references at a document offset by supplying Kotlin token and node types to the
 * generic PsiReferenceByOffsetProvider. That base class is also given a Kotlin code block provider
 * built from the same document and syntax node providers, so both work on the same trees.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

class KotlinReferenceByOffsetProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceByOffsetProvider<Path>(
    languageProvider,
    documentProvider,
    Language.kotlin,
    syntaxNodeProvider,
    PsiKotlinCodeBlockProvider(
        documentProvider = documentProvider,
        syntaxNodeProvider = syntaxNodeProvider
    )
) {
    /**
     * Only the leaf IDENTIFIER token counts, not any node that encloses it.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == KtTokens.IDENTIFIER
    /**
     * Only REFERENCE_EXPRESSION nodes count, so a declared name is an identifier here but not a
     * reference.
     */
    override fun isReference(node: SyntaxNode): Boolean = node.type == KtNodeTypes.REFERENCE_EXPRESSION
}

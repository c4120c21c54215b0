/*
 * Supplies the Kotlin parts of the shared lookup of a declaration from an identifier offset: the
 * base class gets the Kotlin language and a Kotlin code block provider built from the same
 * document and syntax node providers, and this class turns a found subtree into declaration text
 * through PsiKotlinDeclarationsProvider.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class PsiKotlinDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.Kotlin,
    codeBlockProvider = PsiKotlinCodeBlockProvider(documentProvider, syntaxNodeProvider),
    syntaxNodeProvider = syntaxNodeProvider,
) {
    /**
     * Builds the text with DeclarationOptions left at their defaults and reuses the companion
     * extension, so a subtree comes out in the same form as a whole file does.
     */
    override suspend fun collectDeclarationsInSubtree(documentText: String, startNode: SyntaxNode): String =
        with(PsiKotlinDeclarationsProvider) {
            startNode.collectDeclarationsInSubtree(
                options = KotlinDeclarationsProvider.DeclarationOptions(),
            )
        }
}

/*
 * Configures the generic declaration-by-identifier-offset provider for Java. It fixes the language
 * to Java and builds a Java code-block provider from the same document and syntax-node providers.
 * Only the step that renders declarations from a syntax subtree is replaced, and it is routed to
 * the Java declaration walker.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * A variant of [PsiDeclarationByIdentifierOffsetProvider] that is using [JavaDeclarationsProvider]
 * for declaration canonization logic.
 */
public class PsiJavaDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.Java,
    codeBlockProvider = PsiJavaCodeBlockProvider(documentProvider, syntaxNodeProvider),
    syntaxNodeProvider = syntaxNodeProvider
) {
    /**
     * Ignores documentText, because the walker reads text straight from the leaves of the syntax
     * nodes; a fresh DeclarationOptions with its default flags decides which kinds of declaration
     * are kept.
     */
    override suspend fun collectDeclarationsInSubtree(documentText: String, startNode: SyntaxNode): String? =
        PsiJavaDeclarationsProvider.collectDeclarationsInSubtree(
            startNode,
            JavaDeclarationsProvider.DeclarationOptions()
        )
}

/*
 * Java variant of the provider that finds declarations by identifier offset. It hands the base
 * class the Java language, a Java code block provider built from the same document and syntax node
 * providers, and the syntax node provider itself, then supplies only the step that turns a subtree
 * into declaration text.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider.Companion.collectDeclarationsInSubtree
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

class PsiJavaDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider,
    documentProvider,
    Language.java,
    PsiJavaCodeBlockProvider(documentProvider, syntaxNodeProvider),
    syntaxNodeProvider
) {
    /**
     * documentText is not used; the subtree is condensed by the shared companion extension with a
     * freshly built DeclarationOptions, so the text matches what PsiJavaDeclarationsProvider
     * yields for those same options.
     */
    override suspend fun collectDeclarationsInSubtree(documentText: String, startNode: SyntaxNode): String? {
        return startNode.collectDeclarationsInSubtree(JavaDeclarationsProvider.DeclarationOptions())
    }
}

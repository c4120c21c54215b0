package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Python version of the declaration lookup: Language.Python and the Python code block provider are
 * fixed here, and only the declaration rendering is overridden.
 */
internal class PsiPythonDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiDeclarationByIdentifierOffsetProvider<Path>(
    languageProvider,
    documentProvider,
    Language.Python,
    codeBlockProvider = PsiPythonCodeBlockProvider(documentProvider, syntaxNodeProvider),
    syntaxNodeProvider,
) {

    /**
     * Returns null when no declaration is collected for the subtree, since the null from the
     * provider passes through ?.let and no string is built.
     */
    override suspend fun collectDeclarationsInSubtree(documentText: String, startNode: SyntaxNode): String? {
        return with(PsiPythonDeclarationsProvider) {
            startNode.collectDeclarationsInSubtree(
                documentText,
                options = PythonDeclarationsProvider.DeclarationOptions()
            )
        }?.let { declaration ->
            // The declaration itself, followed by each direct child on its own line
            buildString {
                // Only the declaration's own text is run through trimIndent; the children are
                // appended exactly as stored, so any indentation they carry is kept.
                append(declaration.content.trimIndent())
                declaration.children.forEach { child ->
                    append("\n").append(child.content)
                }
            }
        }
    }

}

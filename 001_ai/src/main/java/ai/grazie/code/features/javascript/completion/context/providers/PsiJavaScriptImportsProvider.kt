package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

class PsiJavaScriptImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {

    private val language = Language.javaScript
    /**
     * Both parsers are created lazily, so nothing is built until a file is actually scanned.
     */
    private val esModuleImportsParser by lazy { PsiEsModuleImportsParser() }
    private val commonJsImportsParser by lazy { PsiCommonJsImportsParser() }
    private val commonJsImportNodeTypes = PsiCommonJsImportsParser.commonJsImportNodeTypes
    /**
     * This is the union of ES module and CommonJS node types. It is used to prefilter the tree
     * walk before any parser is called.
     */
    private val matchedTypes = TokenSet.create(*(PsiEsModuleImportsParser.esModuleImportNodeTypes.types + commonJsImportNodeTypes.types))

    /**
     * A missing document yields an empty flow instead of null.
     */
    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> =
        documentProvider.charsByPath(file)
            ?.let { documentText ->
                val syntaxNode = syntaxNodeProvider.parse(documentText, language)

                // Every matching descendant is visited, nested ones included. Nodes that no parser
                // accepts return null and are dropped by mapNotNull.
                syntaxNode
                    .descendants()
                    .filter { it.elementTypeIn(matchedTypes) }
                    .mapNotNull { extractImports(it) }
                    .flatten()
                    .asFlow()
            }
            ?: emptyFlow()

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    private fun extractImports(node: SyntaxNode): List<ImportedQualifiedName>? {
        if (!node.elementTypeIn(matchedTypes)) return null
        // The ES module check runs before the CommonJS one, so a node that satisfies both is
        // handled only as an ES module import.
        return if (PsiEsModuleImportsParser.isImport(node)) {
            esModuleImportsParser.parse(node)
        } else if (node.elementTypeIn(commonJsImportNodeTypes)) {
            commonJsImportsParser.parse(node)
        } else {
            null
        }
    }
}

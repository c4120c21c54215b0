/*
 * Collects named symbol definitions from one file by parsing its text as this collector's language
 * and walking the resulting syntax tree. Subclasses supply the language and the predicates that
 * decide which nodes define symbols, which nodes are ignored and, optionally, a type string per
 * matched node.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.visitDescendants
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class CommonSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : SymbolCollector<Path> {
    abstract val language: Language
    abstract fun matches(node: SyntaxNode): Boolean
    abstract fun isIgnored(node: SyntaxNode): Boolean
    abstract fun isIdentifier(node: SyntaxNode): Boolean

    open fun nodeToTypeStr(node: SyntaxNode): String? = null

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == language
    }

    protected open fun getIdentifierNode(node: SyntaxNode): SyntaxNode? =
        node.findFirstChild(CommonSymbolCollectorGetIdentifierNodeClosure(this))

    /**
     * Yields an empty list when the document provider has no text for the path. Otherwise entries
     * follow traversal order, and a matched node lacking an identifier child adds nothing.
     */
    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> =
        Documents.charsByPath(documentProvider, path)?.let { charSeq ->
            val result = ArrayList<SymbolDefinition>()
            syntaxNodeProvider.parse(charSeq, language).visitDescendants(::nodeFilter) { node ->
                if (matches(node)) {
                    getIdentifierNode(node)?.let { nameIdentifier ->
                        result.add(SymbolDefinition(nameIdentifier.getTextAsStr(), nameIdentifier.startOffset.toInt(), nodeToTypeStr(node)))
                    }
                }
            }
            result
        } ?: emptyList()

    /**
     * By default, admits exactly the nodes that isIgnored rejects.
     */
    protected open fun nodeFilter(node: SyntaxNode): Boolean = !isIgnored(node)
}

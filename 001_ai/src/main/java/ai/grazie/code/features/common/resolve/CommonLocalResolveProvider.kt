/*
 * Finds where the name under the caret is defined in the same document, for one language set by a
 * subclass. resolve loads and parses the text, picks the identifier at the caret, then searches
 * the enclosing scopes from innermost outward. Subclasses supply the node tests, and can override
 * scopeFilter to narrow the search.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.descendantsByOffset

/**
 * Resolve provider for definitions in the same file.
 */
abstract class CommonLocalResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : LocalResolveProvider<Path, Long> {
    abstract val language: Language

    abstract fun isIdentifier(node: SyntaxNode): Boolean
    abstract fun isScopeDefinition(node: SyntaxNode): Boolean
    abstract fun matches(node: SyntaxNode): Boolean

    /**
     * Applies only to paths whose detected language equals this subclass's language.
     */
    override suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == language

    override suspend fun resolve(path: Path, caretOffset: Long): List<SourcePosition<Path>> {
        val documentText = Documents.textByPath(documentProvider, path) ?: return emptyList()
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)
        // Takes the first identifier among the nodes at the caret offset; with no identifier there
        // is nothing to resolve.
        val identifierUnderCaret = syntaxNode.descendantsByOffset(caretOffset).firstOrNull(::isIdentifier)
            ?: return emptyList()
        val nameUnderCaret = identifierUnderCaret.text
        // With no enclosing scope the sequence below is empty, so resolve returns an empty list.
        val currentScope = identifierUnderCaret.ancestors().firstOrNull(::isScopeDefinition)

        val context = NodeFilterContext(identifierUnderCaret, documentText)
        // Each scope's descendants pass through scopeFilter and matches; the first whose name
        // child has the same text gives that child's start offset, so an inner scope wins over
        // outer ones.
        val localDefinition = generateSequence(currentScope) { it.ancestors(true).firstOrNull(::isScopeDefinition) }
            .firstNotNullOfOrNull { scope ->
                scope.descendants { scopeFilter(it, scope, context) }
                    .filter(::matches)
                    .firstNotNullOfOrNull { node ->
                        node.nameIdentifiers().find { it.text == nameUnderCaret }
                            ?.let { SourcePosition(path, it.startOffset.toInt()) }
                    }
            }
        // Holds zero or one position.
        return listOfNotNull(localDefinition)
    }

    protected open fun scopeFilter(
        node: SyntaxNode,
        currentScope: SyntaxNode,
        context: NodeFilterContext,
    ): Boolean = notSiblingScope(node, currentScope)

    /**
     * Rejects every scope-definition node except the scope being searched.
     */
    protected open fun notSiblingScope(node: SyntaxNode, currentScope: SyntaxNode): Boolean =
        node == currentScope || !isScopeDefinition(node)

    private fun SyntaxNode.nameIdentifiers(): Sequence<SyntaxNode> =
        children().filter(CommonLocalResolveProviderNameIdentifiersClosure(this@CommonLocalResolveProvider))

    /**
     * Passed to scopeFilter so overrides can use the caret identifier and the document text.
     */
    data class NodeFilterContext(val identifierUnderCaret: SyntaxNode, val documentText: String)
}

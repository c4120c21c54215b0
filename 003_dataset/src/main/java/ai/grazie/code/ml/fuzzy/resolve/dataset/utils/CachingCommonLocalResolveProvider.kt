/*
 * Resolves the name under the caret to a declaration in the same file. It first picks the
 * identifier at the caret offset, then visits its enclosing scopes from innermost to outermost. In
 * each scope it searches for a declaration that has a direct identifier child with the same text.
 * Subclasses supply the language, the parser and the three node tests that drive this search.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.cancellationProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.descendantsByOffset

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

/**
 * Local resolve by name, searching from the scope enclosing the caret outwards through the enclosing scopes.
 * [CachingCommonLocalResolveProvider] provides "local resolve by name" with low precision, but high recall.
 * ASTs are taken from the supplied file-to-AST map when present; otherwise the document text is parsed.
 *
 * Resolving by name is not reliable, so false-positives are possible. Moreover, standard
 * language rules for scope visibility are not applied here.
 */
abstract class CachingCommonLocalResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val fileToAstCache: Map<Path, SyntaxNode>,
) : LocalResolveProvider<Path, Long> {
    abstract val language: Language
    /**
     * Used only when the cache has no tree for the path.
     */
    abstract val parser: Parser

    abstract fun isIdentifier(node: SyntaxNode): Boolean
    abstract fun isScopeDefinition(node: SyntaxNode): Boolean
    /**
     * Picks the declaration nodes. Only their direct identifier children are compared with the
     * caret name.
     */
    abstract fun matches(node: SyntaxNode): Boolean

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == language
    }

    override suspend fun resolve(path: Path, caretOffset: Long): List<SourcePosition<Path>> {
        val text = documentProvider.textByPath(path) ?: return emptyList()
        // A cached tree is used before parsing. When parsing is needed, cancellation is tied to
        // the calling coroutine's job.
        val tree = fileToAstCache[path] ?: parser.parse(
            text,
            currentCoroutineContext().job.cancellationProvider()
        )
        // If no identifier covers the caret offset, the result is an empty list.
        val identifierUnderCaret = tree.descendantsByOffset(caretOffset).firstOrNull(::isIdentifier)
            ?: return emptyList()
        val nameUnderCaret = identifierUnderCaret.text

        // If no scope encloses the identifier, the generated sequence is empty and no position is
        // returned.
        val currentScope = identifierUnderCaret.ancestors().firstOrNull(::isScopeDefinition)

        val filterContext = NodeFilterContext(identifierUnderCaret, text)
        // The search stops at the first scope that yields a hit, so an inner declaration hides an
        // outer one with the same name. The result is at most one position.
        val search = generateSequence(currentScope) { it.ancestors(true).firstOrNull(::isScopeDefinition) }
            .firstNotNullOfOrNull { scope ->
                scope.descendants { scopeFilter(it, scope, filterContext) }.filter(::matches)
                    .firstNotNullOfOrNull { declaration ->
                        declaration.nameIdentifiers().firstOrNull { it.text == nameUnderCaret }
                            ?.let { SourcePosition(path, it.startOffset.toInt()) }
                    }
            }

        return listOfNotNull(search)
    }

    /**
     * The default ignores the context. Overrides can use the caret identifier or the document text
     * to reject nodes.
     */
    protected open fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean {
        return notSiblingScope(node, currentScope)
    }

    /**
     * The scope being searched passes, but any other scope-defining node fails this test.
     */
    protected open fun notSiblingScope(node: SyntaxNode, currentScope: SyntaxNode): Boolean {
        return node == currentScope ||
                !isScopeDefinition(node)
    }

    /**
     * Only direct children count, so identifiers nested deeper inside a declaration are not
     * treated as its names.
     */
    private fun SyntaxNode.nameIdentifiers(): Sequence<SyntaxNode> {
        return children().filter(::isIdentifier)
    }

    data class NodeFilterContext(
        val identifierUnderCaret: SyntaxNode,
        val text: String,
    )
}

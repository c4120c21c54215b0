/*
 * Base for language-specific reference lookup over syntax trees, where subclasses decide which
 * nodes count as references and which as identifiers. A provider applies only to paths whose
 * language equals the one it was built with. collectReferences returns a cold flow built from a
 * closure given the provider, path and offset, so no work runs until the flow is collected. The
 * internal helpers give a children-before-parent tree walk, a scope test and identifier lookup.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.childrenBackward
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow

public abstract class PsiReferenceByOffsetProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    internal val documentProvider: DocumentProvider<Path, *>,
    internal val language: Language,
    internal val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    private val codeBlockProvider: PsiCodeBlockProvider<Path>
) : ReferenceByRequestProvider<Path, Int, SyntaxNode> {

    public abstract fun isReference(node: SyntaxNode): Boolean

    public abstract fun isIdentifier(node: SyntaxNode): Boolean

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == language
    }

    override suspend fun collectReferences(
        path: Path,
        request: Int
    ): Flow<SyntaxNode> {
        return flow(PsiReferenceByOffsetProviderCollectReferencesClosure2(this, path, request))
    }

    override suspend fun text(path: Path, reference: SyntaxNode): String = reference.textAsStr

    // Emits the subtrees of the children from right to left (skipping those starting after the limit),
    // then the node itself; nodes rejected by the filter are skipped together with their subtree.
    internal fun SyntaxNode.bottomToTopRightToLeftSubtree(
        startOffsetLimit: Int,
        filtering: (SyntaxNode) -> Boolean
    ): Flow<SyntaxNode> = flow {
        if (!filtering(this@bottomToTopRightToLeftSubtree)) return@flow
        // dropWhile skips only the leading run of children, which are the rightmost; with children
        // starting at 0, 10 and 20 and a limit of 15, only the child at 20 is skipped.
        emitAll(
            this@bottomToTopRightToLeftSubtree.childrenBackward().asFlow()
                .dropWhile { it.startOffsetAsInt > startOffsetLimit }
                .flatMapConcat { it.bottomToTopRightToLeftSubtree(startOffsetLimit, filtering) }
        )

        // Emitting the node after all of its children gives the bottom-to-top order.
        emit(this@bottomToTopRightToLeftSubtree)
    }

    /**
     * True when offset lies in the half-open range from start to end of node, or when node is not
     * a code block; for a block spanning 10 to 20, offset 20 gives false.
     */
    internal fun sameOrOuterScope(offset: Int, node: SyntaxNode): Boolean =
        node.startOffsetAsInt <= offset && offset < node.endOffsetAsInt || codeBlockProvider.extractCodeBlock(node) == null

    // Prefers a direct identifier child, otherwise the last identifier found among the descendants.
    internal fun findIdentifierNode(node: SyntaxNode): SyntaxNode? {
        // A direct child match wins without a deeper search, and null comes back only when no
        // descendant is an identifier.
        return node.findFirstChild { isIdentifier(it) }
            ?: run {
                var foundNode: SyntaxNode? = null
                node.visitDescendants { descendant ->
                    if (isIdentifier(descendant)) {
                        foundNode = descendant
                    }
                }
                foundNode
            }
    }
}

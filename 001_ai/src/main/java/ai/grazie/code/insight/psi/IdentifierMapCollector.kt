/*
 * Turns a flow of syntax nodes into a flow of their identifier nodes, using the provider's
 * findIdentifierNode lookup.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.FlowCollector

class IdentifierMapCollector<T>(
    private val unsafeFlow: FlowCollector<SyntaxNode>,
    private val provider: PsiReferenceByOffsetProvider<*>
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Nodes with no identifier are dropped, and any value that is not a SyntaxNode makes the
        // cast throw.
        val identifierNode = provider.findIdentifierNode(value as SyntaxNode) ?: return
        unsafeFlow.emit(identifierNode)
    }
}

/*
 * Filters a flow of syntax nodes, passing on only those that the provider's isReference accepts.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.FlowCollector

class ReferenceFilterCollector<T>(
    private val unsafeFlow: FlowCollector<T>,
    private val provider: PsiReferenceByOffsetProvider<*>
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a SyntaxNode makes this cast throw.
        if (provider.isReference(value as SyntaxNode)) {
            unsafeFlow.emit(value)
        }
    }
}

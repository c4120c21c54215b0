/*
 * Drops values that the resolver's workspace provider marks as excluded and forwards all other
 * values unchanged to the downstream collector.
 */
package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.FlowCollector

class ResolveExcludedFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (!resolver.workspaceProvider.isExcluded(value)) downstream.emit(value)
    }
}

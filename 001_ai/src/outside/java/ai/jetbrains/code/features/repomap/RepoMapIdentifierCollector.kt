package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

/**
 * Attaches the identifier to every emitted position; emission order is kept unchanged.
 */
class RepoMapIdentifierCollector(
    val downstream: FlowCollector<Pair<String, SourcePosition>>,
    val identifier: String,
) : FlowCollector<SourcePosition> //definer
{
    override suspend fun emit(value: SourcePosition) = downstream.emit(Pair(identifier, value))
}

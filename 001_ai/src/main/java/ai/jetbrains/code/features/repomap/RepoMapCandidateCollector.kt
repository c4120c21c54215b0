/*
 * Tags each source position emitted into it with the fixed candidate string and forwards the
 * resulting pair to the downstream collector.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class RepoMapCandidateCollector<Path>(
    val downstream: FlowCollector<Pair<String, SourcePosition<Path>>>,
    val candidate: String
)
    : FlowCollector<SourcePosition<Path>>
{
    override suspend fun emit(value: SourcePosition<Path>) = downstream.emit(Pair(candidate, value))
}

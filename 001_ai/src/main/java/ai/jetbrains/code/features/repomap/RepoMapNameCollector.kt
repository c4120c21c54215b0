/*
 * Tags each source position emitted into it with the fixed name and passes the pair to the
 * downstream collector.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class RepoMapNameCollector<Path>(
    val downstream: FlowCollector<Pair<String, SourcePosition<Path>>>,
    val name: String
)
    : FlowCollector<SourcePosition<Path>>
{
    override suspend fun emit(value: SourcePosition<Path>) = downstream.emit(Pair(name, value))
}

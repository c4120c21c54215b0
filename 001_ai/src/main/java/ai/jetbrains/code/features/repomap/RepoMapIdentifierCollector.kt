/*
 * Forwards each source position downstream, paired with the fixed identifier, so merged streams
 * keep track of which identifier each position belongs to.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class RepoMapIdentifierCollector<Path>(
    val downstream: FlowCollector<Pair<String, SourcePosition<Path>>>,
    val identifier: String,
) : FlowCollector<SourcePosition<Path>> //definer
{
    override suspend fun emit(value: SourcePosition<Path>) = downstream.emit(Pair(identifier, value))
}

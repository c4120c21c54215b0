/*
 * Each collect call collects definitions anew through a RepoMapNameCollector that wraps the
 * downstream collector and name. Nothing is buffered or cached between collections.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The definitions of [name], each paired with that name.
 */
class RepoMapGetDefinitionsInlinedMapClosure<Path>(
    private val definitions: Flow<SourcePosition<Path>>,
    private val name: String
) : Flow<Pair<String, SourcePosition<Path>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, SourcePosition<Path>>>) =
        definitions.collect(RepoMapNameCollector(collector, name))
}

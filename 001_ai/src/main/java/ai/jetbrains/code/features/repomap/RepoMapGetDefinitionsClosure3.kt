/*
 * Suspending function from a candidate name to the definitions the provider finds for it, pairing
 * each definition position with the queried name so callers can tell the results apart.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RepoMapGetDefinitionsClosure3<Path>(val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>) : suspend (String) -> Flow<Pair<String, SourcePosition<Path>>> {
    override suspend operator fun invoke(candidate: String): Flow<Pair<String, SourcePosition<Path>>> 
    = definitionsProvider.getDefinitions(candidate).map { Pair(candidate, it) }
}

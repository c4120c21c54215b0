package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RepoMapGetDefinitionsClosure3(val definitionsProvider: DefinitionsProvider) : suspend (String) -> Flow<Pair<String, SourcePosition>> {
    /**
     * Each definition is paired with the queried candidate; an empty definitions flow yields an
     * empty result.
     */
    override suspend operator fun invoke(candidate: String): Flow<Pair<String, SourcePosition>> 
    = definitionsProvider.getDefinitions(candidate).map { Pair(candidate, it) }
}

package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The positions a reference resolves to, each paired with the reference [text]; a reference
 * without text is labelled with the empty string.
 */
class RepoMapResolveReferencesInvokeSuspendInlinedMapClosure3x1<Path>(
    private val positions: Flow<SourcePosition<Path>>,
    private val text: String?
) : Flow<Pair<String, SourcePosition<Path>>> {
    /**
     * Lazy: positions is collected anew each time. All references without text share one label.
     */
    override suspend fun collect(collector: FlowCollector<Pair<String, SourcePosition<Path>>>) =
        positions.collect(RepoMapIdentifierCollector(collector, text.orEmpty()))
}

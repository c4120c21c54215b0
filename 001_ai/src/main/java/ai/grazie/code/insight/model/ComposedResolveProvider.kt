/*
 * Presents several resolve providers as one, merging the positions from each delegate that is
 * applicable to the path.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge

class ComposedResolveProvider<Path, Reference>(
    private val providers: List<ResolveProvider<Path, Reference>>
) : ResolveProvider<Path, Reference> {
    override suspend fun isApplicable(path: Path) = providers.any { it.isApplicable(path) }

    override suspend fun resolve(path: Path, reference: Reference): Flow<SourcePosition<Path>> {
        val flow = providers
            .asFlow()
            .filter { it.isApplicable(path) }

        // Delegate flows are collected concurrently, so positions from different providers can
        // arrive interleaved.
        return flow.flatMapMerge { it.resolve(path, reference) }
    }
}

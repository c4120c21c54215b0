/*
 * Merges several reference providers into one: a path qualifies if any provider accepts it,
 * references stream from accepting providers in list order, and text comes from the first
 * accepting provider that yields it.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat

/**
 * Provider that combines the references of every applicable provider.
 */
internal class ComposedReferenceByRequestProvider<Path, Request, Reference>(
    private val providers: List<ReferenceByRequestProvider<Path, Request, Reference>>
) : ReferenceByRequestProvider<Path, Request, Reference> {
    /**
     * An empty provider list gives false.
     */
    override suspend fun isApplicable(path: Path) = providers.any { it.isApplicable(path) }

    override suspend fun collectReferences(path: Path, request: Request): Flow<Reference> {
        // flatMapConcat fully drains each provider's flow before starting the next, so output
        // order follows the list.
        return providers.asFlow()
            .filter { it.isApplicable(path) }
            .flatMapConcat { it.collectReferences(path, request) }
    }

    /**
     * Every provider's applicability is checked before any text is requested; null results when
     * none yields text.
     */
    override suspend fun text(path: Path, reference: Reference) = providers.filter { it.isApplicable(path) }
        .firstNotNullOfOrNull {
            it.text(path, reference)
        }
}

/*
 * Each collect call runs references through a RepoMapFileReferenceCollector built from the
 * downstream collector and file. No state is kept between collections.
 */
package ai.jetbrains.code.features.repomap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The references of [file], each paired with that file.
 */
class RepoMapResolveReferencesInlinedMapClosure<Path, Reference>(
    private val references: Flow<Reference>,
    private val file: Path
) : Flow<Pair<Path, Reference>> {
    override suspend fun collect(collector: FlowCollector<Pair<Path, Reference>>) =
        references.collect(RepoMapFileReferenceCollector(collector, file))
}

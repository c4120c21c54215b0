/*
 * Forwards each emitted reference downstream, paired with the fixed file given at construction.
 */
package ai.jetbrains.code.features.repomap

import kotlinx.coroutines.flow.FlowCollector

class RepoMapFileReferenceCollector<LocalFile, Reference>(
    val downstream: FlowCollector<Pair<LocalFile, Reference>>,
    val file: LocalFile
)
    : FlowCollector<Reference>
{
    override suspend fun emit(value: Reference) = downstream.emit(Pair(file, value))
}

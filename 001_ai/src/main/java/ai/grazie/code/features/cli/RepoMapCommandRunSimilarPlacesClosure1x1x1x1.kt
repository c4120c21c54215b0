/*
 * Returns the positions that the held repo map finds similar to one file offset, using the JVM
 * document provider.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.jetbrains.code.features.repomap.RepoMap
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class RepoMapCommandRunSimilarPlacesClosure1x1x1x1(
    private val repoMap: RepoMap<Path, *>,
    private val path: Path?,
    private val offset: Int?,
) : suspend (CoroutineScope) -> List<SourcePosition<Path>> {
    /**
     * Both path and offset must be non-null here, or the assertions throw NullPointerException.
     */
    override suspend fun invoke(scope: CoroutineScope): List<SourcePosition<Path>> =
        repoMap.findSimilarPlaces(path!!, offset!!, JVMDocumentProvider)
}

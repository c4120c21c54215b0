/*
 * Runs a regex over one file's content as the per-file matcher of a regex search, turning each
 * match into a start/end position range. The scan is bounded by a ten-second timeout, and if it
 * runs out an IllegalArgumentException naming the current file and the search root is thrown,
 * which ends the whole search instead of skipping that file.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * Finds all matches of [query] in the content of a file, failing the whole search
 * if the regular expression does not finish in time.
 */
internal class FsRegexContentSearchSearchByRegexMatcherClosure<Path>(
    private val query: Regex,
    private val receiver: FsRegexContentSearch<Path>,
    private val path: Path,
) : suspend (Path, String) -> List<DocumentProvider.DocumentRange> {
    override suspend fun invoke(current: Path, content: String): List<DocumentProvider.DocumentRange> {
        val timeout = 10.seconds

        return withTimeoutOrNull(timeout) {
            query.findAll(FsRegexContentSearch.CancellableCharSequence(this, content)).map {
                // Match ranges are inclusive, so last + 1 gives the exclusive end: a match at
                // offsets 3..5 becomes 3 to 6.
                DocumentProvider.DocumentRange(
                    Documents.toPosition(it.range.first, content),
                    Documents.toPosition(it.range.last + 1, content)
                )
            }.toList()
        } ?: throw IllegalArgumentException("The regular expression '$query' is likely hanging because it does not finish on ${receiver.fs.toAbsolutePathString(current)} in $timeout. " +
                "The entire search on '${receiver.fs.toAbsolutePathString(path)}' is cancelled. Please try with a simpler expression.")
    }
}

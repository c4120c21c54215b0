/*
 * Searches files for literal text: the matcher lambda scans one file's content for every
 * occurrence of any query string and turns each hit into a start/end position range.
 * searchRecursively then applies that matcher under path with the traversal filter, and its
 * per-file results form the returned flow of ContentMatch values.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.PlainContentSearch
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Represents a search reading content from files and searching for a given query.
 */
public class FsPlainContentSearch<Path>(
    public val fs: FileSystemProvider.ReadOnly<Path>,
) : PlainContentSearch<Path> {
    override suspend fun searchByText(
        query: Collection<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>,
    ): Flow<ContentMatch<Path>> {
        // An empty query yields no matches without walking the file system.
        if (query.isEmpty()) {
            return emptyFlow()
        }

        val matcher = { _: Path, content: String ->
            val matches = mutableListOf<DocumentProvider.DocumentRange>()
            var startIndex = 0

            while (startIndex < content.length) {
                val (foundIndex, matchedText) = content.findAnyOf(query, startIndex, ignoreCase) ?: break
                if (foundIndex == -1) break

                val endIndex = foundIndex + matchedText.length
                val startPosition = Documents.toPosition(foundIndex, content)
                val endPosition = Documents.toPosition(endIndex, content)

                matches.add(DocumentProvider.DocumentRange(startPosition, endPosition))
                // Resuming at the match end skips overlapping hits, so "aa" in "aaaa" gives only
                // offsets 0-2 and 2-4. The foundIndex + 1 floor keeps an empty query string, whose
                // end equals its start, from looping forever.
                startIndex = maxOf(endIndex, foundIndex + 1)
            }

            matches
        }

        return searchRecursively(fs, path, FsPlainContentSearchSearchByTextClosure2(matcher), filter)
    }
}

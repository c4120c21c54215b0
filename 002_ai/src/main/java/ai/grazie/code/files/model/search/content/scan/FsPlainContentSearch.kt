/*
 * Finds every occurrence of any of several literal strings in the files under a root. For each
 * file's content, a loop takes the earliest hit at or after a cursor, records it as a range and
 * moves the cursor past it, so ranges never overlap.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.PlainContentSearch
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

public class FsPlainContentSearch<Path : Any>(public val fs: FileSystemProvider.ReadOnly<Path>) : PlainContentSearch<Path> {
    public override suspend fun searchByText(query: Collection<String>, ignoreCase: Boolean, path: Path, filter: TraversalFilter<Path>): Flow<ContentMatch<Path>> {
        // With nothing to look for, the tree is not walked at all.
        if (query.isEmpty()) {
            return emptyFlow()
        }

        return fs.searchRecursively(path, { _, content ->
            buildList {
                var startFrom = 0
                while (startFrom < content.length) {
                    // When several strings match at one index, the first string in iteration order
                    // wins, so ["ab", "abc"] on "abcab" gives offsets 0 to 2 and 3 to 5.
                    val match = content.findAnyOf(query, startFrom, ignoreCase)

                    val startIndex = match?.first ?: -1
                    if (startIndex == -1) {
                        break
                    }

                    val endOffset = startIndex + match!!.second.length
                    val from = Documents.toPosition(startIndex, content)
                    val to = Documents.toPosition(endOffset, content)

                    add(DocumentProvider.DocumentRange(from, to))
                    // an empty query string matches with zero length; always move forward
                    startFrom = if (endOffset > startIndex) endOffset else startIndex + 1
                }
            }
        }, filter)
    }
}

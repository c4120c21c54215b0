/*
 * Runs a regular expression over each file's content under a root and reports each match as a
 * range, giving each file ten seconds. The content is wrapped in CancellableCharSequence so that
 * the regex engine, which never suspends, still stops when the timeout cancels the scope. A file
 * that runs over the limit aborts the whole search with IllegalArgumentException.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.RegexContentSearch
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

public class FsRegexContentSearch<Path : Any>(public val fs: FileSystemProvider.ReadOnly<Path>) : RegexContentSearch<Path> {
    public override suspend fun searchByRegex(query: Regex, path: Path, filter: TraversalFilter<Path>): Flow<ContentMatch<Path>> {
        return fs.searchRecursively(path, { currentPath, content ->
            val timeout = 10.seconds
            // toList must stay inside this block because findAll is lazy, and matching outside the
            // block would escape the limit; a timeout yields null and reaches the throw below.
            withTimeoutOrNull(timeout) {
                query
                    .findAll(CancellableCharSequence(this, content))
                    .map { match ->
                        val startIndex = match.range.first
                        // An empty match at offset 5 has range 5..4, so it becomes the zero-length
                        // range 5 to 5.
                        val endOffset = match.range.last + 1 // exclusive

                        val from = Documents.toPosition(startIndex, content)
                        val to = Documents.toPosition(endOffset, content)

                        DocumentProvider.DocumentRange(from, to)
                    }
                    .toList()
            } ?: throw IllegalArgumentException(
                "The regular expression '$query' is likely hanging because it does not finish on ${fs.toAbsolutePathString(currentPath)} in $timeout. " +
                        "The entire search on '${fs.toAbsolutePathString(path)}' is cancelled. " +
                        "Please try with a simpler expression.")
        }, filter)
    }

    /**
     * Each access first checks that the scope is still active, and throws a cancellation exception
     * once the timeout has fired.
     */
    private class CancellableCharSequence(private val scope: CoroutineScope, private val backing: CharSequence) : CharSequence {
        override val length: Int
            get() {
                scope.ensureActive()
                return backing.length
            }

        override fun get(index: Int): Char {
            scope.ensureActive()
            return backing[index]
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            scope.ensureActive()
            return backing.subSequence(startIndex, endIndex)
        }
    }
}

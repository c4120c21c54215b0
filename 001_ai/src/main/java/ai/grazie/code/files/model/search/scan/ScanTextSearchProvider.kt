/*
 * Searches text under workspace roots by walking the file system directly and scanning each text
 * file line by line. Plain and Regex each take a snapshot of the roots and build a traversal
 * filter when created, and their searchEverywhere fans out over every root into searchIn. Plain
 * turns a literal query into a per-line matcher and hands it to the shared recursive walker in the
 * companion, which emits matches into the enclosing flow's collector. The walker passes a running
 * count of visited entries down its recursion so that traversal stops at preFilterLimit.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider.ReadOnly
import ai.solromex.rag.base.files.filter.TraversalFilter
import ai.solromex.rag.base.files.readText
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList

public class ScanTextSearchProvider {

    /**
     * Literal substring search, where preFilterLimit caps the entries visited per searchIn call,
     * not the number of matches.
     */
    public class Plain<Path> (
        private val roots: List<Path>,
        private val fs: ReadOnly<Path>,
        private val filter: TraversalFilter<Path>,
        private val preFilterLimit: Int = 1000,
    ): TextSearchProvider.Plain<Path> {

        public companion object {
            /**
             * Resolves the workspace roots once with toList, so roots that appear later are not
             * searched by this instance.
             */
            public suspend operator fun <Path> invoke(
                fileSystemProvider: ReadOnly<Path>,
                workspaceProvider: WorkspaceProvider<Path>,
                preFilterLimit: Int = 1000,
            ): Plain<Path> {
                val roots = workspaceProvider.workspaceRoots().toList()
                val filter = PlainTextSearchFilter(workspaceProvider)
                return Plain(
                    roots = roots,
                    fs = fileSystemProvider,
                    filter = filter,
                    preFilterLimit = preFilterLimit,
                )
            }
        }

        override suspend fun searchIn(path: Path, query: String, recursive: Boolean): Flow<TextMatch<Path>> = flow {
            // When the starting path is hidden, children skip the show check in the walker; the
            // walker also runs hide on this same path before anything else.
            val ignoreExcluded = filter.hide(path, fs)
            // Reports every start index of query in the line, overlapping ones included, with an
            // inclusive end index: query "aa" on line "aaa" yields columns 0..1 and 1..2.
            val matcher = { path: Path, line: String, lineNumber: Int ->
                line.indices.asSequence().filter {
                    line.startsWith(query, startIndex = it)
                }.map {
                    TextMatch(path, lineNumber, it, it + query.length - 1)
                }
            }
            searchIn(
                collector = this@flow,
                path = path,
                recursive = recursive,
                fs = fs,
                filter = filter,
                preFilterLimit = preFilterLimit,
                ignoreExcluded = ignoreExcluded,
                matcher = matcher,
            )
        }

        override suspend fun searchEverywhere(query: String): Flow<TextMatch<Path>> {
            // Roots are searched concurrently, so matches from different roots may arrive
            // interleaved in any order.
            return roots.asFlow().flatMapMerge { searchIn(it, query, true) }
        }
    }

    public class Regex<Path> (
        private val roots: List<Path>,
        internal val fs: ReadOnly<Path>,
        internal val filter: TraversalFilter<Path>,
        internal val preFilterLimit: Int = 1000,
    ): TextSearchProvider.Regex<Path>{
        public companion object {
            public suspend operator fun <Path> invoke(
                fileSystemProvider: ReadOnly<Path>,
                workspaceProvider: WorkspaceProvider<Path>,
                preFilterLimit: Int = 1000,
            ): Regex<Path> {
                val roots = workspaceProvider.workspaceRoots().toList()
                val filter = RegexTextSearchFilter(workspaceProvider)
                return Regex(
                    roots = roots,
                    fs = fileSystemProvider,
                    filter = filter,
                    preFilterLimit = preFilterLimit,
                )
            }
        }

        /**
         * The flow body is the closure object built from path, recursive, this provider and regex.
         */
        override suspend fun searchIn(path: Path, regex: kotlin.text.Regex, recursive: Boolean): Flow<TextMatch<Path>> =
            flow(ScanTextSearchProviderRegexSearchInClosure2(path, recursive, this, regex))

        override suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<Path>> {
            return roots.asFlow().flatMapMerge { searchIn(it, regex, true) }
        }
    }

    public companion object {
        /**
         * Returns how many entries this call visited, counting directories and the path itself;
         * filesTraversed is the count the caller has already used, and a hidden path or an
         * exhausted limit returns 0.
         */
        internal suspend fun <Path> searchIn(
            collector: FlowCollector<TextMatch<Path>>,
            path: Path,
            recursive: Boolean,
            fs: ReadOnly<Path>,
            filter: TraversalFilter<Path>,
            preFilterLimit: Int,
            filesTraversed: Int = 0,
            ignoreExcluded: Boolean = false,
            matcher: (path: Path, line: String, lineNumber: Int) -> Sequence<TextMatch<Path>>,
        ): Int {
            if (filter.hide(path, fs)) return 0
            // Gives a suspension point per entry, so cancelling the collector can stop a long
            // walk.
            yield()

            if (filesTraversed >= preFilterLimit) return 0
            // The path itself counts as one visited entry.
            var filesTraversedLocally = 1

            if (fs.isFile(path)) {
                searchInFile(
                    collector = collector,
                    path = path,
                    fs = fs,
                    matcher = matcher,
                )
                return filesTraversedLocally
            }

            // A path that is neither a file nor a directory is counted but not searched.
            if (!fs.isDirectory(path)) return filesTraversedLocally

            fs.list(path)
                .filter { fs.isFile(it) || recursive }
                .filter { ignoreExcluded || filter.show(it, fs) }
                .forEach {
                    // Skip the remaining children once the pre-filter limit is reached
                    if (filesTraversed + filesTraversedLocally >= preFilterLimit) return@forEach
                    // Each child receives the running total, so the limit holds across the whole
                    // tree: with limit 3 and a directory of three files, the directory counts 1,
                    // the first file makes 2, the second makes 3, the third is skipped, and 3 is
                    // returned.
                    filesTraversedLocally +=
                        searchIn(
                            collector = collector,
                            path = it,
                            recursive = recursive,
                            fs = fs,
                            filter = filter,
                            preFilterLimit = preFilterLimit,
                            filesTraversed = filesTraversed + filesTraversedLocally,
                            ignoreExcluded = ignoreExcluded,
                            matcher = matcher,
                        )
                }
            return filesTraversedLocally
        }

        private suspend fun <Path> searchInFile(
            collector: FlowCollector<TextMatch<Path>>,
            path: Path,
            fs: ReadOnly<Path>,
            matcher: (path: Path, line: String, lineNumber: Int) -> Sequence<TextMatch<Path>>
        ) {
            // Files whose content type is not Text are skipped without emitting anything.
            if (fs.getFileContentType(path) != FileMetadata.FileContentType.Text) return
            val text = fs.readText(path)
            // Reads the whole file into memory; lines() splits on \n, \r\n and \r, and i is the
            // zero-based line number passed to the matcher.
            for ((i, line) in text.lines().withIndex()) {
                for (match in matcher(path, line, i)) {
                    // emit suspends until the downstream collector takes the match.
                    collector.emit(match)
                }
            }
        }
    }
}

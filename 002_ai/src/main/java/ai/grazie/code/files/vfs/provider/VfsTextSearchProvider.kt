/*
 * Searches the text files of a VirtualFileSystem line by line, for either a literal string or a
 * regex. Each public method wraps the work in a cold flow, so nothing is read until the flow is
 * collected. It then hands a closure built around the flow's collector to the private walk.
 * searchInPath reads a path as a file if it can, or else descends into the folder. searchInFile
 * reports each hit as path, line text, zero-based line index, start column and exclusive end
 * column.
 */
package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.files.vfs.memory.VirtualFileSystem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

public class VfsTextSearchProvider(private val fs: VirtualFileSystem) :
    TextSearchProvider.Plain<VirtualPath>,
    TextSearchProvider.Regex<VirtualPath> {

    override suspend fun searchIn(path: VirtualPath, query: String, recursive: Boolean): Flow<TextMatch<VirtualPath>> = flow {
        searchInPath(path, query, recursive, VfsTextSearchProviderSearchInClosure2x1(this))
    }

    override suspend fun searchEverywhere(query: String): Flow<TextMatch<VirtualPath>> = flow {
        searchInPath(VirtualPath.of(""), query, true, VfsTextSearchProviderSearchEverywhereClosure2x1(this))
    }

    override suspend fun searchIn(path: VirtualPath, regex: kotlin.text.Regex, recursive: Boolean): Flow<TextMatch<VirtualPath>> = flow {
        searchInPath(path, regex, recursive, VfsTextSearchProviderSearchInClosure4x1(this))
    }

    override suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<VirtualPath>> = flow {
        searchInPath(VirtualPath.of(""), regex, true, VfsTextSearchProviderSearchEverywhereClosure4x1(this))
    }

    private suspend fun searchInPath(path: VirtualPath, query: String, recursive: Boolean,
        onMatch: suspend (VirtualPath, String, Int, Int, Int) -> Unit) {
        // A path is tried as a file first, so a file path is searched even when recursive is
        // false; a folder path with recursive false, or a path that is neither, yields no matches.
        when (val entry = fs.getFile(path)) {
            null -> {
                if (!recursive) return

                val folder = fs.getFolder(path) ?: return
                for (child in folder.entries) {
                    // Once a folder is opened, every descendant is searched at any depth.
                    searchInPath(child.path, query, true, onMatch)
                }
            }
            else -> {
                val content = entry.asText()
                searchInFile(path, content, query, onMatch)
            }
        }
    }

    private suspend fun searchInPath(path: VirtualPath, regex: kotlin.text.Regex, recursive: Boolean,
        onMatch: suspend (VirtualPath, String, Int, Int, Int) -> Unit) {
        when (val entry = fs.getFile(path)) {
            null -> {
                if (!recursive) return

                val folder = fs.getFolder(path) ?: return
                for (child in folder.entries) {
                    searchInPath(child.path, regex, true, onMatch)
                }
            }
            else -> {
                val content = entry.asText()
                searchInFile(path, content, regex, onMatch)
            }
        }
    }

    private suspend fun searchInFile(path: VirtualPath, content: String, query: String,
        onMatch: suspend (VirtualPath, String, Int, Int, Int) -> Unit) {
        // Lines are split on any line terminator and numbered from zero, so a match never spans
        // two lines.
        content.lineSequence().forEachIndexed { lineIndex, line ->
            var from = 0
            while (true) {
                val index = line.indexOf(query, from)
                // An empty query past the line end keeps reporting the end position
                if (index == -1 || index < from) {
                    break
                }

                onMatch(path, line, lineIndex, index, index + query.length)
                // Advancing by one rather than by the query length reports overlapping hits: "aa"
                // in "aaa" matches at columns 0 and 1.
                from = index + 1
            }
        }
    }

    private suspend fun searchInFile(path: VirtualPath, content: String, regex: kotlin.text.Regex,
        onMatch: suspend (VirtualPath, String, Int, Int, Int) -> Unit) {
        content.lineSequence().forEachIndexed { lineIndex, line ->
            for (match in regex.findAll(line)) {
                // range.last is inclusive, so adding one gives an exclusive end: "b" in "abc"
                // gives start 1, end 2.
                onMatch(path, line, lineIndex, match.range.first, match.range.last + 1)
            }
        }
    }
}

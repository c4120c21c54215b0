package ai.grazie.code.files.model.ignore

import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.isDirectory
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.runBlocking
import kotlinx.io.asInputStream
import org.eclipse.jgit.ignore.IgnoreNode
import org.eclipse.jgit.ignore.IgnoreNode.MatchResult

/**
 * Filters paths according to `.gitignore` rules and related ignore formats.
 */
class DotIgnoreFilter<Path>(
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    private val configFilePaths: Set<Path>,
) {
    companion object {
        /** The `.gitignore` file name. */
        const val GIT_IGNORE_FILE_NAME = ".gitignore"

        /** Additional known AI ignore file names. */
        val ALL_AI_IGNORE_FILE_NAMES = setOf(
            ".aiignore",
            ".aiexclude",
            ".cursorignore",
            ".codeiumignore",
        )

        /** All supported ignore file names. */
        val ALL_DOT_IGNORE_FILE_NAMES = setOf(GIT_IGNORE_FILE_NAME) + ALL_AI_IGNORE_FILE_NAMES
    }

    // Parsed ignore files, deepest first, grouped by ignore file name.
    private val nodesByIgnoreFilename: List<List<Pair<Path, IgnoreNode>>> = runBlocking {
        calculateIgnoreNodes()
            .sortedByDescending { it.first.components(fs).size }
            .groupBy { fs.name(it.first) }
            .values.toList()
    }

    /**
     * Checks whether [path] should be ignored.
     */
    suspend fun isIgnored(path: Path): Boolean {
        val isDirectory = fs.isDirectory(path)

        // Groups are visited in their sorted order, and an IGNORED match in any group wins
        // outright. A NOT_IGNORED result only stops the group it came from.
        for (ignoreNodes in nodesByIgnoreFilename) {
            innerLoop@ for ((ignoreFile, node) in ignoreNodes) {
                val root = fs.parent(ignoreFile) ?: continue
                // A file only applies to paths under its own directory. Paths outside that
                // directory give null and the file is skipped.
                val relative = root.relativeChildPath(path, fs) ?: continue

                // IgnoreNode matches '/'-separated paths, so Windows separators are turned into
                // '/'.
                when (node.isIgnored(relative.replace('\\', '/'), isDirectory)) {
                    MatchResult.IGNORED -> {
                        return true
                    }

                    MatchResult.NOT_IGNORED -> {
                        // An explicit negation decides this ignore-file name and skips the rest of
                        // its files. Later groups can still ignore the path.
                        break@innerLoop
                    }

                    // No rule in this file decides the path, so the next file of the same name is
                    // checked.
                    MatchResult.CHECK_PARENT,
                    MatchResult.CHECK_PARENT_NEGATE_FIRST_MATCH,
                        -> {
                    }
                }
            }
        }

        // A path that no file marks IGNORED is kept.
        return false
    }


    private fun Path.relativeChildPath(child: Path, fs: FileSystemProvider.ReadOnly<Path>): String? {
        val ps = this.components(fs)
        val cs = child.components(fs)

        return when {
            ps.size > cs.size -> null
            // Matching whole components keeps a root like "a/b" from counting as the parent of
            // "a/bc".
            cs.subList(0, ps.size) == ps -> fs.relativize(this, child)
            else -> null
        }
    }

    /**
     * Finds and parses relevant ignore files for path checks.
     */
    private suspend fun calculateIgnoreNodes(): List<Pair<Path, IgnoreNode>> {
        val result = mutableListOf<Pair<Path, IgnoreNode>>()
        for (ignoreFile in configFilePaths) {
            val node = calculateIgnoreNode(ignoreFile) ?: continue
            result += ignoreFile to node
        }
        return result
    }

    /**
     * Parses [path] into an [IgnoreNode], or returns `null` when the file does not exist.
     */
    private suspend fun calculateIgnoreNode(path: Path): IgnoreNode? {
        // A listed ignore file that does not exist adds no rules and raises no error.
        if (!fs.exists(path)) return null
        return fs.inputStream(path).asInputStream().use { IgnoreNode().apply { parse(it) } }
    }
}

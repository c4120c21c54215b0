package ai.jetbrains.code.features.repomap

import ai.solromex.rag.base.files.FileSystemProvider
import java.util.function.Function

/**
 * Key of the possibly affected file queue: the absolute path string, so files are taken in path order.
 */
class RepoMapPossiblyAffectedFilesClosure<Path>(private val fs: FileSystemProvider.ReadOnly<Path>) : Function<Path, String> {
    /**
     * Path strings order by character code, which gives a repeatable queue order.
     */
    override fun apply(path: Path): String = fs.toAbsolutePathString(path)
}

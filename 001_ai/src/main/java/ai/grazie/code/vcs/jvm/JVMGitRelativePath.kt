/*
 * Holds a repository-relative path string, with one trailing default-file-system separator
 * removed, and compares instances by that string alone. An empty path stands for the root: it
 * contains every path, and the parent of a single-segment path is empty.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitRelativePath
import java.nio.file.FileSystems
import java.nio.file.Path

open class JVMGitRelativePath(pathString: String) : GitRelativePath<Path> {
    constructor(parent: Path, absolutePath: Path) : this(
        parent.relativize(absolutePath).toString()
    )

    override val path = pathString.removeSuffix(FileSystems.getDefault().separator)

    override val parentDirectory: JVMGitRelativePath
        get() = JVMGitRelativePath(path.substringBeforeLast(FileSystems.getDefault().separator, ""))

    override fun resolvePath(parent: Path): Path = parent.resolve(path)

    /**
     * Appending the separator before the prefix check keeps "src" from containing "src2".
     */
    override fun contains(other: GitRelativePath<Path>): Boolean = path.isEmpty() || other.path == path ||
        other.path.startsWith(path + FileSystems.getDefault().separator)

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is JVMGitRelativePath && path == other.path
    }
}

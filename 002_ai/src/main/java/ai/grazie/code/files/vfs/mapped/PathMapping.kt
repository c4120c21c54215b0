/*
 * Converts paths between an original file system and a mapped one, in both directions, with both
 * roots supplied by each implementation. Virtual maps paths of a read-only provider onto
 * VirtualPath values. Going out, a path is checked to lie under originalRoot, made relative to it
 * and resolved under mappedRoot. Coming back, the mappedRoot prefix is stripped and the rest is
 * joined onto originalRoot. A path outside either root raises OutOfMappedFileSystemException.
 */
package ai.grazie.code.files.vfs.mapped

import ai.grazie.code.files.model.contains
import ai.grazie.code.files.vfs.VirtualPath
import ai.solromex.rag.base.files.FileSystemProvider

interface PathMapping<InputPath, OutputPath> {
    val originalRoot: InputPath
    val mappedRoot: OutputPath

    fun toOriginalPath(path: OutputPath): InputPath
    fun toOriginalPath(path: String): InputPath
    fun toAbsoluteOriginalPath(path: InputPath): String

    fun toMappedPath(path: InputPath): OutputPath
    fun toMappedPath(path: String): OutputPath
    fun toAbsoluteMappedPath(path: OutputPath): String

    abstract class Virtual<Path>(
        protected val originalFs: FileSystemProvider.ReadOnly<Path>,
    ) : PathMapping<Path, VirtualPath> {
        /**
         * Example: with originalRoot /src and mappedRoot /m, the path /src/a/b relativizes to
         * "a/b" and maps to /m/a/b.
         */
        override fun toMappedPath(path: Path): VirtualPath {
            if (!originalRoot.contains(path, originalFs)) {
                throw OutOfMappedFileSystemException(path.toString())
            }

            val relString = originalFs.relativize(originalRoot, path)
                ?: throw OutOfMappedFileSystemException(path.toString())

            // A blank relative string means the path is originalRoot itself, so the result is
            // mappedRoot unchanged.
            val relVirtual = if (relString.isBlank()) {
                VirtualPath.ROOT
            } else {
                VirtualPath.of(relString)
            }

            return mappedRoot.resolve(relVirtual)
        }

        override fun toMappedPath(path: String): VirtualPath {
            // We need to resolve the path against our local root, since it's expected to be relative
            return toMappedPath(originalFs.joinPath(originalRoot, path))
        }

        override fun toAbsoluteMappedPath(path: VirtualPath): String {
            return path.toString()
        }

        /**
         * Example: mappedRoot /m has one component, so /m/a/b keeps [a, b], which gives "a/b"
         * joined onto originalRoot.
         */
        override fun toOriginalPath(path: VirtualPath): Path {
            if (mappedRoot != path && !mappedRoot.isParentOf(path)) {
                throw OutOfMappedFileSystemException(path.toString())
            }

            val relComponents = if (mappedRoot.isRoot) {
                path.components
            } else {
                path.components.drop(mappedRoot.components.size)
            }

            val relString = relComponents.joinToString("/")

            // Same as toMappedPath, we need to resolve the path against original root first
            val originalPath = originalFs.joinPath(originalRoot, relString)

            // The joined path is checked again, so a relative string that leads outside
            // originalRoot is rejected instead of returned.
            if (!originalRoot.contains(originalPath, originalFs)) {
                throw OutOfMappedFileSystemException(path.toString())
            }

            return originalPath
        }

        override fun toOriginalPath(path: String): Path {
            return toOriginalPath(VirtualPath.of(path))
        }

        override fun toAbsoluteOriginalPath(path: Path): String {
            return originalFs.toAbsolutePathString(path)
        }
    }
}

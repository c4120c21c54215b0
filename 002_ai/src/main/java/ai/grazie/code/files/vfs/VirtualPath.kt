package ai.grazie.code.files.vfs

/**
 * Represents a path within a virtual file system.
 * The path is composed of individual components that are separated by a unix-like forward slash ('/').
 */
public class VirtualPath(components: List<String>) {
    /**
     * Creates a new virtual path from the given components.
     * **Note that the paths are normalized at creation.** This normalization involves removing
     * all occurrences of the "current directory" component (`.`) and resolving the "parent
     * directory" component (`..`) against any preceding path segment.
     *
     * @param path A variable number of string components that define the path.
     * @return A new VirtualPath instance.
     */
    public constructor(vararg path: String) : this(path.toList())

    /**
     * The individual components of this path, excluding the separators.
     */
    public val components: List<String> = normalize(components)

    /**
     * Represents the name of a file or directory, that is, the last component of the path.
     * For a path to a root folder the name is `/`.
     */
    public val name: String get() = components.lastOrNull() ?: SEPARATOR

    /**
     * The extension of the last component of this path, that is, the part after its last '.'.
     * If there is no extension, an empty string is returned.
     */
    public val extension: String get() = name.substringAfterLast('.', "")

    /**
     * Returns true if this path is the root path '/'.
     */
    public val isRoot: Boolean get() = components.isEmpty()

    /**
     * The parent of this path, or null if it is the root path.
     */
    public val parent: VirtualPath? get() = if (components.isNotEmpty()) VirtualPath(components.dropLast(1)) else null

    /**
     * Resolves a subsequent path relative to the current one.
     * The path can be either a single or compound path of many levels.
     *
     * @param other The name of the file or directory (or a compound hierarchy) to resolve against this path.
     * @return A new VirtualPath instance representing the combined path.
     */
    public fun resolve(other: String): VirtualPath = resolve(of(other))

    /**
     * Resolves an other path against this path hierarchically.
     *
     * The resolved path is `this` path's components followed by the `other`'s components.
     *
     * @param other The path to resolve against this path.
     * @return A new VirtualPath instance representing the combined path.
     */
    public fun resolve(other: VirtualPath): VirtualPath = VirtualPath(components + other.components)

    /**
     * Checks if this path is a parent of the [other] path.
     *
     * A path is a parent if the [other] path starts with the same components as this path
     * and has more components than this path.
     *
     * @param other The path to check against.
     * @return True if the current path is a parent of [other], false otherwise.
     */
    public fun isParentOf(other: VirtualPath): Boolean {
        // Equal paths are not parents of each other, so a path is never its own parent; the root
        // is a parent of every non-root path.
        return other.components.size > components.size &&
                other.components.take(components.size) == components
    }

    /**
     * Checks if the current path is a child of the [other] path.
     * This is the inverse of [isParentOf].
     *
     * @param other The path to check against.
     * @return True if the current path is a child of [other], false otherwise.
     */
    public fun isChildOf(other: VirtualPath): Boolean = other.isParentOf(this)

    /**
     * Returns a relative path of this path against a [base] one.
     */
    public fun relativeTo(base: VirtualPath): VirtualPath? {
        // A path equal to base is not a strict descendant, so relativeTo returns null for it
        // rather than an empty path.
        if (!base.isAncestorOf(this)) return null
        // Example: base /a/b and this /a/b/c/d give c/d, since the first two components are
        // dropped.
        return  VirtualPath(components.drop(base.components.size))
    }

    /**
     * Root becomes the empty string here while toString gives "/", so the two forms differ only by
     * the leading separator.
     */
    public fun toRelativeString(): String = if (isRoot) "" else components.joinToString(SEPARATOR)

    override fun toString(): String {
        // Example: components [a, b] print as "/a/b"; the prefix makes every non-root path
        // absolute.
        return if (isRoot) SEPARATOR else components.joinToString(prefix = SEPARATOR, separator = SEPARATOR)
    }

    /**
     * Equality uses only the normalized components, so "a/./b" and "a/b" are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VirtualPath) return false
        return components == other.components
    }

    override fun hashCode(): Int {
        return components.hashCode()
    }

    companion object {
        private const val SEPARATOR: String = "/"
        /**
         * Splitting "/" leaves only empty pieces, which are dropped, so ROOT has no components.
         */
        public val ROOT: VirtualPath = VirtualPath(SEPARATOR)
        public const val CURRENT: String = "."
        public const val PARENT: String = ".."

        /**
         * Creates a [VirtualPath] from the given path string.
         * The string is trimmed, backslashes are treated as separators and empty components are dropped.
         *
         * @param path The path.
         * @return A new VirtualPath instance.
         */
        public fun of(path: String): VirtualPath {
            // Trimming runs before backslash replacement, so whitespace inside components is kept;
            // "a\\b" becomes "a/b".
            val normalizedPath = path.trim().replace("\\", SEPARATOR)
            val components = normalizedPath.split(SEPARATOR).filter { it.isNotEmpty() }
            return VirtualPath(components)
        }

        /**
         * Creates a [VirtualPath] from the given path components (directories and file names).
         * Empty components are dropped.
         */
        public fun of(vararg components: String): VirtualPath = VirtualPath(components.filter { it.isNotEmpty() })

        /**
         * Normalizes the path components into a canonical and 'flat' list.
         * The resulting path does not contain any separator or empty components.
         *
         * This function ensures that:
         * 1. Unnecessary slashes are collapsed.
         * 2. Redundant components (`.` and `..`) are resolved.
         */
        private fun normalize(path: String): List<String> {
            // Only Unix-like path strings are supported
            return normalize(path.split(SEPARATOR).filter { it.isNotEmpty() })
        }

        private fun normalize(components: List<String>): List<String> {
            // Components may themselves hold separators, so each is split again; "a/b" passed as
            // one component yields [a, b].
            val trimmedComponents = components.flatMap { it.split(SEPARATOR) }.filter { it.isNotEmpty() }
            val normalizedComponentsStack = ArrayDeque<String>()

            // Traverse all the components of a path and normalize them.
            trimmedComponents.forEach { component ->
                when (component) {
                    // A "." is dropped even at the start, so "./a" normalizes to [a].
                    CURRENT -> {
                        // Traversing a path, it can contain arbitrary occurrences of the current directory component.
                        // Ignore them and do not add to the normalized components.
                    }
                    // Traversing a path, it can contain a parent directory component.
                    // Need to check the state of normalized hierarchy.
                    PARENT -> {
                        // If the stack is empty or the top keeps the parent component, add it
                        // to the stack so that it holds a parent directory component.
                        if (normalizedComponentsStack.isEmpty() || normalizedComponentsStack.lastOrNull() == PARENT) {
                            // A leading ".." cannot be resolved and is kept, so "../../a" stays as
                            // [.., .., a] and such paths may climb above their start.
                            normalizedComponentsStack.addLast(component)
                        } else {
                            // Example: [a, b, ..] pops b and leaves [a]; the ".." itself is never
                            // stored in this case.
                            normalizedComponentsStack.removeLast()
                        }
                    }
                    else -> {
                        // The component is a normal directory or a file name, add it to the stack.
                        normalizedComponentsStack.addLast(component)
                    }
                }
            }

            // The result is a copy, so later changes to the stack cannot alter the path's
            // components.
            return normalizedComponentsStack.toList()
        }
    }

    /**
     * Checks if the current path is an ancestor of the [other] path, that is,
     * [other] starts with all components of this path and has more components.
     *
     * @param other The opposite path to check against.
     * @return True if the current path is the ancestor of [other], false otherwise.
     */
    public fun isAncestorOf(other: VirtualPath): Boolean {
        // This repeats isParentOf; equal or longer paths are never ancestors.
        if (components.size >= other.components.size) return false
        return other.components.take(components.size) == components
    }

    /**
     * Checks if the current file is hidden, e.g. started with '.'.
     */
    public fun isHidden(): Boolean = name.startsWith(".")
}

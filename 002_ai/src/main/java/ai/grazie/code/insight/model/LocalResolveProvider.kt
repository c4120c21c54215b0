package ai.grazie.code.insight.model

/**
 * Unlike ResolveProvider, results arrive as a complete list, so an implementation must finish
 * resolving before returning; an empty list means the symbol was not found locally.
 */
public interface LocalResolveProvider<Path, in Reference> {
    /**
     * Resolves symbol defined by [reference] in source file identified by [path]
     * and returns where symbol is defined.
     *
     * Reference with calls like toString() or println() most likely should not be resolved.
     *
     * Method is applicable (returns true for specific path) only when implementation can
     * resolve non-standard symbols. If language has standard runtime library, that is, include by default,
     * it cannot be resolved.
     */
    public suspend fun resolve(path: Path, reference: Reference): List<SourcePosition<Path>>

    /**
     * Returns true if language supports non-standard symbols resolve; false otherwise
     */
    public suspend fun isApplicable(path: Path): Boolean
}

package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * Collects candidate references in a single file without a request; filtering false positives is
 * left to a resolve step.
 */
public interface ReferenceProvider<Path, Reference> {
    /**
     * Callers check this first, since collectReferences assumes path is a valid file for this
     * provider.
     */
    public suspend fun isApplicable(path: Path): Boolean

    /**
     * Collects reference to the fqn symbol in source file identified by [path].
     *
     * If possible, collection will seek for fully-qualified symbol name reference as well
     * as duplicated imports and other stuff. For example, for org.example.* references collection will
     * search for org.example references as potential source code places where symbol from package
     * could be referenced
     *
     * [path] is valid file to collect references
     */
    public suspend fun collectReferences(path: Path): Flow<Reference>

    /**
     * Returns [text] of potential reference in file identified by [path].
     *
     * Method exists mostly to serve old plugins methods and is not really necessary for other use-cases
     */
    public suspend fun text(path: Path, reference: Reference): String?


}

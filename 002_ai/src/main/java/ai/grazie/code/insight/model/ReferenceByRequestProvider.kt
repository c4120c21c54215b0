package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * Request selects the target node, while Reference is whatever handle the implementation uses for
 * a candidate usage in a file.
 */
public interface ReferenceByRequestProvider<Path, Request, Reference> {
    /**
     * Collects references to a specific node identified by request in files identified by [path]
     * and returns raw *potential* references to the target node.
     *
     * For example, if request identified for get by reference idea plugin supports, feed will return
     * diverse set of usages of identifier including links, motions, etc. Anything that potentially
     * may be reference to target nodes should be contained in feed.
     *
     * Note, that it may cause false-positive references to target node, but then ResolveProvider::resolve
     * method appears to check that hypothesis.
     */
    public suspend fun collectReferences(path: Path, request: Request): Flow<Reference>

    /**
     * Returns [text] of potential reference in file identified by [path].
     *
     * Method exists mostly to serve old plugin methods and not really necessary for other use-cases
     */
    public suspend fun text(path: Path, reference: Reference): String?

    /**
     * Should be checked before collectReferences or text is called for the same path.
     */
    public suspend fun isApplicable(path: Path): Boolean
}

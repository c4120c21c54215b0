package ai.grazie.code.files.model

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the values that [workspaceProvider] does not exclude.
 */
public class TraverseAllProjectFilesFromCollector<in T>(
    private val downstream: FlowCollector<T>,
    private val workspaceProvider: WorkspaceProvider<T>,
) : FlowCollector<T> {
    /**
     * Exclusion is checked once per emitted path, in upstream order; excluded paths are skipped
     * silently.
     */
    override suspend fun emit(value: T) {
        if (!workspaceProvider.isExcluded(value)) {
            downstream.emit(value)
        }
    }
}

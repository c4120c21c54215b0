/*
 * A lazy filtered flow: collecting it collects upstream through
 * TraverseAllProjectFilesFromCollector, which drops values the workspace provider marks as
 * excluded.
 */
package ai.grazie.code.files.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits only the upstream values that [WorkspaceProvider.isExcluded] does not exclude.
 */
public class UtilsTraverseAllProjectFilesFromInvokeSuspendInlinedFilterClosure2x1<T>(
    private val upstream: Flow<T>,
    private val workspaceProvider: WorkspaceProvider<T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Exclusion is checked for each value as it arrives, not once up front.
        upstream.collect(TraverseAllProjectFilesFromCollector(collector, workspaceProvider))
    }
}

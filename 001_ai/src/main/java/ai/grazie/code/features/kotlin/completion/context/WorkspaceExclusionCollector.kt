/*
 * Forwards each emitted value unless the workspace provider reports it as excluded, so excluded
 * addresses never reach the wrapped collector.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.WorkspaceProvider
import kotlinx.coroutines.flow.FlowCollector

class WorkspaceExclusionCollector<T>(
    private val collector: FlowCollector<T>,
    private val workspaceProvider: WorkspaceProvider<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val fileAddress = value

        if (workspaceProvider.isExcluded(fileAddress)) return

        collector.emit(value)
    }
}

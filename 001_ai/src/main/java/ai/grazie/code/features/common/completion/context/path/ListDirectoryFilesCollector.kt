/*
 * Forwards to the wrapped collector only those emitted values that the read-only file system
 * reports as files, silently dropping every other value.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.isFile
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

internal class ListDirectoryFilesCollector<T>(
    private val collector: FlowCollector<T>,
    private val fs: FileSystemProvider.ReadOnly<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (fs.isFile(value)) {
            collector.emit(value)
        }
    }
}

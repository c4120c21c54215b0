package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the values that [fs] reports as files.
 */
public class ListDirectoryFilesCollector<in T>(
    private val downstream: FlowCollector<T>,
    private val fs: FileSystemProvider.ReadOnly<T>,
) : FlowCollector<T> {
    /**
     * Dropped values are not signalled, so the downstream sees only files; the check runs again
     * for every value and is suspended on the emitting coroutine.
     */
    override suspend fun emit(value: T) {
        if (fs.isFile(value)) {
            downstream.emit(value)
        }
    }
}

/*
 * Keeps only entries that match a searched module name: a file matches if its name minus the last
 * extension equals the name, and a directory matches only if its full name does.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile

import kotlinx.coroutines.flow.FlowCollector

class ResolveFileSearchFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver,
    private val nameWithoutExtension: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // substringBeforeLast keeps the whole name when it has no dot, so files "utils" and
        // "utils.py" match "utils", but "utils.tar.gz" becomes "utils.tar" and does not.
        val name = resolver.fs.name(value)
        // Keep files whose name without extension matches, or directories whose name matches exactly
        if ((resolver.fs.isFile(value) && name.substringBeforeLast('.') == nameWithoutExtension) ||
            (resolver.fs.isDirectory(value) && name == nameWithoutExtension)
        )
            downstream.emit(value)
    }
}

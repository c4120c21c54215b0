/*
 * Flow collector wrapper that passes a value downstream only when the resolver's file system
 * reports it as a file.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.isFile

import kotlinx.coroutines.flow.FlowCollector

class ResolveFileFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (resolver.fs.isFile(value)) downstream.emit(value)
    }
}

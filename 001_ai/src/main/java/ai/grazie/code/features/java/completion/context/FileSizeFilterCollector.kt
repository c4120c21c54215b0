/*
 * Forwards a source position to the wrapped collector only when its file is strictly smaller than
 * the resolver's configured size limit.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class FileSizeFilterCollector<P>(
    private val collector: FlowCollector<SourcePosition<P>>,
    private val resolver: JavaImportsSymbolIndexResolver<P>
) : FlowCollector<SourcePosition<P>> {
    override suspend fun emit(value: SourcePosition<P>) {
        // A file of exactly the limit, such as 1048576 bytes under the default, is dropped.
        if (resolver.fs.size(value.path) < resolver.configuration.fileSizeLimit) collector.emit(value)
    }
}

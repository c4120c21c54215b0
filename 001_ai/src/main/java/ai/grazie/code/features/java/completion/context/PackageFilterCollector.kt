/*
 * Passes a source position on only when the package provider gives its file exactly the expected
 * package path; every other position is silently dropped.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class PackageFilterCollector<P>(
    private val collector: FlowCollector<SourcePosition<P>>,
    private val resolver: JavaImportsSymbolIndexResolver<P>,
    private val packagePath: String
) : FlowCollector<SourcePosition<P>> {
    override suspend fun emit(value: SourcePosition<P>) {
        if (resolver.packageProvider.getPackageName(value.path) == packagePath) collector.emit(value)
    }
}

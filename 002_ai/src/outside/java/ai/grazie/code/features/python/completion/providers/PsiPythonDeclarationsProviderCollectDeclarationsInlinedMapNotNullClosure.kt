/*
 * Exposes an untyped upstream flow as a flow of declarations by handing each collection to a
 * separate collector object, which also receives the document text and options.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow produced by the inlined mapNotNull in collectDeclarations: upstream items are mapped to declarations
class PsiPythonDeclarationsProviderCollectDeclarationsInlinedMapNotNullClosure(
    private val source: Flow<Any?>,
    private val documentText: String,
    private val options: PythonDeclarationsProvider.DeclarationOptions,
) : Flow<PythonDeclarationsProvider.Declaration> {
    /**
     * Every call collects the source again, because no items are cached between collections.
     */
    override suspend fun collect(collector: FlowCollector<PythonDeclarationsProvider.Declaration>) {
        // This suspends until the source completes, and any exception the source throws reaches
        // the caller.
        source.collect(PsiPythonDeclarationsProviderCollectDeclarationsInlinedMapNotNullClosure1x2(collector, documentText, options))
    }
}

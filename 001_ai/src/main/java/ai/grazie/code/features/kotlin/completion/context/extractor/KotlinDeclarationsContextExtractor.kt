/*
 * Turns one context path into exactly one collected-context entry of the Kotlin declarations type.
 * It calls the declarations provider's collectDeclarations on the path's underlying path inside
 * the provider's scope. The result, or an empty value when that result is null, is emitted
 * together with the path, its origin and the shared contextType.
 */
package ai.grazie.code.features.kotlin.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Extracts declarations context from the provided context path.
 */
public class KotlinDeclarationsContextExtractor<Path>(
    private val declarationsProvider: KotlinDeclarationsProvider<Path>
) : FromPathContextExtractor<Path> {

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val declarations = with(declarationsProvider) { collectDeclarations(path.path) }
        // One entry is emitted per call even when no declarations were found, so consumers still
        // see the path with empty content.
        emit(CollectedContext(
            path.path,
            declarations.orEmpty(),
            path.origin,
            contextType
        ))
    }

    public companion object {
        /**
         * Type of the context emitted by this extractor.
         */
        public val contextType: ContextType = ContextType("kotlin-declarations", "Declarations")
    }
}

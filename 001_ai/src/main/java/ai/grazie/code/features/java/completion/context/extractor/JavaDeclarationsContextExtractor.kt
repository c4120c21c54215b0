package ai.grazie.code.features.java.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.java.completion.context.providers.JavaDeclarationsProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Context extractor that emits the declarations collected from the file of the given context path.
 *
 * The declarations are obtained from the [JavaDeclarationsProvider] and emitted as a
 * [CollectedContext] of the "java-declarations" context type.
 */
class JavaDeclarationsContextExtractor<Path>(
    private val declarationsProvider: JavaDeclarationsProvider<Path>,
) : FromPathContextExtractor<Path> {
    /**
     * Emits exactly one context per path, even when the provider returns no declarations, so
     * downstream consumers always see an entry for every visited file.
     */
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val content = declarationsProvider.collectDeclarations(path.path)

        emit(CollectedContext(path.path, content.orEmpty(), path.origin, contextType))
    }

    companion object {
        /**
         * Shared by every instance so consumers can match emitted contexts against this type.
         */
        val contextType = ContextType("java-declarations", "Declarations")
    }
}

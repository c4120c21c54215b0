package ai.grazie.code.features.python.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.providers.toCollectedContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gives, for each path, one context holding the declarations of that Python file chosen by
 * [options], each with the declarations nested in it.
 */
class PythonDeclarationsContextExtractor<Path>(
    private val declarationsProvider: PythonDeclarationsProvider<Path>,
    private val options: PythonDeclarationsProvider.DeclarationOptions,
) : FromPathContextExtractor<Path> {
    /**
     * This gives exactly one context per path, even when the provider finds no declarations.
     */
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // The whole declarations flow for the file goes into that one context, and path.origin is
        // passed on unchanged.
        emit(declarationsProvider.collectDeclarations(path.path, options).toCollectedContext(path.path, path.origin))
    }

    companion object {
        /** Type of the context emitted by this extractor. */
        val contextType: ContextType = ContextType("python-declarations", "Declarations")
    }
}

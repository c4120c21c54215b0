package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.files.model.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Turns a candidate path into the contexts taken from its file.
 */
interface FromPathContextExtractor<Path> {
    /** Called once per collection, before any path, with the file and caret context is sought for. */
    suspend fun prepare(origin: Path, offset: Int) {}

    /**
     * Emits straight into the collector. contexts() wraps this in a cold flow, so each collection
     * runs it again.
     */
    suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>)
}

/**
 * The contexts of [path], as a cold flow.
 */
fun <Path> FromPathContextExtractor<Path>.contexts(path: ContextPath<Path>): Flow<CollectedContext<Path>> =
    flow { emitContextsFromPath(path) }

/**
 * The whole text of the file as one context; a file without a document gives none.
 */
class FullFileExtractor<Path>(private val documentProvider: DocumentProvider<Path, *>) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // A null text ends without emitting; an empty text still gives one context.
        val text = documentProvider.textByPath(path.path) ?: return
        emit(CollectedContext(path.path, text, path.origin, contextType))
    }

    companion object {
        /**
         * ByContextTypePicker matches these contexts by equality with this type.
         */
        val contextType: ContextType = ContextType("full-file", "File")
    }
}

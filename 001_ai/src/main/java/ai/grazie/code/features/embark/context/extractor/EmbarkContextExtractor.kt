/*
 * Turns one context path into context snippets taken from other files. Each search query from the
 * query provider runs as an Embark search, one after another, so results come out in query order.
 * Hits in the same file as the path are dropped. Each remaining hit's file is read through the
 * document provider, and the hit's offset range becomes a CollectedContext. That context carries
 * the path's origin and the shared "embark" type.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.embark.EmbarkQuery
import ai.grazie.code.files.model.charsByPath
import ai.solromex.rag.base.files.DocumentProvider
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.mapNotNull

class EmbarkContextExtractor<Path>(
    private val embarkQuery: EmbarkQuery<Path>,
    private val searchQueryProvider: EmbarkSearchQueryProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
) : FromPathContextExtractor<Path> {
    private val logger = KotlinLogging.logger {}

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // Each search passes null as its first argument and Int.MAX_VALUE as the result count, so
        // results are not capped.
        val flow = searchQueryProvider.queries(path)
            .flatMapConcat { query ->
                embarkQuery.search(null, query, Int.MAX_VALUE)
                    // Skip results pointing back to the file the context is collected for
                    .filter { it.path != path.path }
                    .asFlow()
            }
            .mapNotNull { embarkResult ->
                val fileContent = runCatching {
                    documentProvider.charsByPath(embarkResult.path)
                }
                // A read failure is only logged. Below, getOrNull turns it into null, so the hit
                // is skipped and the flow keeps going.
                if (fileContent.isFailure) {
                    logger.warn { "Failed to read or extract context from ${embarkResult.path}" }
                }

                // Offsets are narrowed to Int and cut the hit's span out of the file. For example,
                // startOffset 10 and endOffset 25 yield 15 characters.
                val contextContent = fileContent.getOrNull()
                    ?.subSequence(embarkResult.startOffset.toInt(), embarkResult.endOffset.toInt())
                    ?.toString()
                if (contextContent != null) {
                    CollectedContext(
                        path = embarkResult.path,
                        content = contextContent,
                        origin = path.origin,
                        type = contextType,
                    )
                } else {
                    null
                }
            }

        emitAll(flow)
    }

    companion object {
        /**
         * Every context this extractor emits carries this type.
         */
        val contextType = ContextType("embark", "Embark")
    }
}

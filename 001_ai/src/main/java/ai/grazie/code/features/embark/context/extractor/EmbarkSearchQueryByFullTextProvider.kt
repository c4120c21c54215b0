/*
 * Supplies the target file's whole text as one Embark search query. If the document provider
 * returns no text for that path, it supplies no queries.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.textByPath
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class EmbarkSearchQueryByFullTextProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
) : EmbarkSearchQueryProvider<Path> {
    override suspend fun queries(path: ContextPath<Path>): Flow<String> {
        val content = documentProvider.textByPath(path.path)
        // A null text gives an empty flow, so the extractor emits nothing for this path.
        return if (content != null) {
            flowOf(content)
        } else {
            emptyFlow()
        }
    }
}

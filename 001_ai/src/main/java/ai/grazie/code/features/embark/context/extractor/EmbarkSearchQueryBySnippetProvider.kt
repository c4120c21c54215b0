/*
 * Builds one search query from the text that comes before the offset stored in the context path.
 * It reads the document text through the document provider, cuts it at that offset, and joins its
 * trailing lines. If the path has no offset or the document has no text, the flow is empty.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class EmbarkSearchQueryBySnippetProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val chunkSize: Int = DEFAULT_CHUNK_SIZE,
) : EmbarkSearchQueryProvider<Path>  {
    override suspend fun queries(path: ContextPath<Path>): Flow<String> {
        // String.take throws for a negative offset and returns the whole text when the offset is
        // past its end.
        val offset = path[OffsetKey] ?: return emptyFlow()

        val documentContent = Documents.textByPath(documentProvider, path.path) ?: return emptyFlow()

        // The query is the last chunkSize lines of text before the offset
        return flowOf(documentContent.take(offset).lines().takeLast(chunkSize).joinToString("\n"))
    }

    companion object {
        const val DEFAULT_CHUNK_SIZE = 8
    }
}

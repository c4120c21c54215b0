/*
 * Contract for turning a context path into a flow of search query strings.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.flow.Flow

interface EmbarkSearchQueryProvider<in Path> {
    suspend fun queries(path: ContextPath<Path>): Flow<String>
}

/*
 * Lazily turns content matches into files that carry excerpts. It passes the tool, the arguments
 * and the context line count on to the second map-not-null collector, which filters and trims each
 * match.
 */
package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokensSearchToolExecuteInlinedMapNotNullClosure2<Path>(
    private val upstream: Flow<ContentMatch<Path>>,
    private val tool: TokensSearchTool<Path>,
    private val args: TokensSearchTool.Args,
    private val linesAroundSnippet: Int
) : Flow<FileSystemEntry.File> {
    /**
     * The same linesAroundSnippet value sets the context both before and after each excerpt.
     */
    override suspend fun collect(collector: FlowCollector<FileSystemEntry.File>) {
        upstream.collect(
            TokensSearchToolExecuteMapNotNull2Collector(
                collector,
                tool,
                args,
                linesAroundSnippet
            )
        )
    }
}

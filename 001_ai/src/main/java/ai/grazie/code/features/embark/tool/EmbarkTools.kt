/*
 * Exposes repository semantic search as an agent tool. A call resolves the requested path through
 * the read-only file system, runs the query with the limit, and turns each hit into a file system
 * entry built from that path's metadata. The result renders as markdown for the model, with an XML
 * form also available.
 */
package ai.grazie.code.features.embark.tool

import ai.grazie.code.features.embark.EmbarkQuery
import ai.grazie.code.files.tool.read.buildFileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable

object EmbarkTools {
    class SearchEmbarkTool<Path>(
        private val embarkQuery: EmbarkQuery<Path>,
        private val fs: FileSystemProvider.ReadOnly<Path>
    ) : Tool<SearchEmbarkTool.Args, SearchEmbarkTool.Result>(
        argsSerializer = SearchEmbarkTool.Args.serializer(),
        resultSerializer = SearchEmbarkTool.Result.serializer(),
        name = "semantic-search",
        description = "Performs semantic search in the repository using semantic index."
    ) {

        @Serializable
        data class Args(
            @property:LLMDescription("Path in the repository to search")
            val path: String,

            @property:LLMDescription("Natural language query for semantic search")
            val query: String,

            @property:LLMDescription("Maximum number of results to return (default: 10)")
            val limit: Int = 10
        ) : ToolArgs

        @Serializable
        data class Result(
            val entries: List<FileSystemEntry>,
            val query: String
        ) : ToolResult {
            fun toXML(): String = xml {
                // The pair passed to listOfNotNull is never null, so the tag always carries
                // exactly one attribute, the query.
                tag("semantic_matches", linkedMapOf(*listOfNotNull("query" to query).toTypedArray())) {
                    for (fileEntry in entries) {
                        entry(fileEntry)
                    }
                }
            }

            fun toMarkdown(): String = markdown {
                h2("Search Results")
                line {
                    bold("Semantic query:").space().code(query)
                }
                newline()
                // With no entries, a plain notice replaces the Matches heading, so the output
                // never shows an empty list.
                if (entries.isEmpty()) {
                    +"No matches found"
                } else {
                    h3("Matches")
                    bulleted {
                        for (fileEntry in entries) {
                            item {
                                entry(fileEntry)
                            }
                        }
                    }
                }
            }

            /**
             * Both string forms delegate to markdown, so they match what encodeResultToString
             * sends back.
             */
            override fun toString(): String = toMarkdown()

            override fun toStringDefault(): String = toMarkdown()
        }

        override suspend fun execute(args: Args): Result {
            // The path string is resolved as an absolute path, and the limit falls back to 10 when
            // the caller omits it.
            val results = embarkQuery.search(fs.fromAbsolutePathString(args.path), args.query, args.limit)
            return Result(
                entries = results.mapNotNull { result ->
                    val metadata = fs.metadata(result.path) ?: return@mapNotNull null
                    fs.buildFileSystemEntry(result.path, metadata)
                },
                query = args.query
            )
        }
        override fun encodeResultToString(result: Result): String {
            return result.toMarkdown()
        }

        /**
         * Each call registers one new tool instance built from the given query and file system.
         */
        fun <Path> ToolRegistry.Builder.tools(embarkQuery: EmbarkQuery<Path>, fs: FileSystemProvider.ReadOnly<Path>) {
            tool(SearchEmbarkTool(embarkQuery, fs))
        }
    }
}

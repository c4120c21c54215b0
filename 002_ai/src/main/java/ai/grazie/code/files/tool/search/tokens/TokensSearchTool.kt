/*
 * Searches a file tree for tokens and returns two kinds of hits together. One kind is paths whose
 * name, or whose absolute path, contains every token; the structure provider finds these using the
 * predicate from buildQuery. The other kind is content matches from the token content search. Each
 * hit stream is wrapped with this tool, skipped and limited on its own, and then the two lists are
 * joined into a Result. The Result renders as Markdown by default, or as XML. The companion
 * descriptor tells callers which argument names exist.
 */
package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.search.content.TokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validate
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The content search and the structure search both start at the path that fs resolves, so both
 * must use the same Path type.
 */
class TokensSearchTool<Path>(
    public val content: TokensContentSearch<Path>,
    private val structure: StructureSearchProvider<Path>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<TokensSearchTool.Args, TokensSearchTool.Result>() {
    /**
     * Decodes incoming arguments into Args, so the JSON keys must match the property names,
     * including multi_line and max_snippet_size.
     */
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * Only tokens and path are required. The defaults (limit 25, skip 0, single-line, 500
     * characters) apply when the caller leaves an optional field out.
     */
    @Serializable
    public data class Args(
        val tokens: List<String>,
        val path: String,
        val limit: Int = 25,
        val skip: Int = 0,
        val multi_line: Boolean = false,
        val max_snippet_size: Int = 500,
    ) : ToolArgs

    @Serializable
    public data class Result(
        public val entries: List<FileSystemEntry>,
        public val tokens: List<String>,
    ) : ToolResult.JSONSerializable<Result> {
        /**
         * Both toString and the default string form produce the Markdown rendering, so logs and
         * tool output look the same.
         */
        public override fun toStringDefault(): String {
            return toMarkdown()
        }

        override fun toString(): String {
            return toStringDefault()
        }

        override val serializer: KSerializer<Result>
            get() = serializer()

        /**
         * Lists only the entries inside a token_matches tag; unlike the Markdown form, it leaves
         * out the requested tokens.
         */
        public fun toXML(): String {
            return xml {
                tag("token_matches") {
                    entries.forEach { fileEntry ->
                        entry(fileEntry)
                    }
                }
            }
        }

        public fun toMarkdown(): String {
            return markdown {
                h2("Search Results")

                line {
                    bold("Tokens request:")
                    space()
                    code(tokens.joinToString(", "))
                }
                newline()
                newline()

                // An empty entries list gives a plain notice instead of an empty Matches heading.
                if (entries.isEmpty()) {
                    +"No matches found"
                } else {
                    h3("Matches")

                    bulleted {
                        entries.forEach { fileEntry ->
                            item {
                                entry(fileEntry)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paging applies to each source separately. For example, with skip 25 and limit 25, the
     * structure hits 26–50 and the content hits 26–50 are both kept, so up to 50 entries come
     * back.
     */
    override suspend fun execute(args: Args): Result {
        // An empty token list is rejected here, before any search starts.
        validate(args.tokens.isNotEmpty()) { "No required tokens were provided" }

        // A fixed context size that goes only to the content wrapper; callers cannot change it.
        val linesAroundSnippet = 2
        val path = fs.fromAbsolutePathString(args.path)

        // The set removes duplicate tokens for the name and path check, while the content search
        // below gets the list as given.
        val searchFlow = structure.search(path, query = buildQuery(args.tokens.toSet()))
        val structureMatches = TokensSearchToolExecuteInlinedMapNotNullClosure(searchFlow, this)
            .drop(args.skip)
            .take(args.limit)
            .toList()

        val contentFlow = content.searchByTokens(args.tokens, true, path, TraversalFilter.any())
        val contentMatches = TokensSearchToolExecuteInlinedMapNotNullClosure2(contentFlow, this, args, linesAroundSnippet)
            .drop(args.skip)
            .take(args.limit)
            .toList()

        // Structure hits always come before content hits. The tokens are returned as they were
        // sent, so the rendering can show them.
        return Result(structureMatches + contentMatches, args.tokens)
    }

    // Matches when every token occurs in the file name, or every token occurs in the absolute path (case-insensitive).
    private fun buildQuery(tokens: Set<String>): (Path) -> Boolean = { item ->
        val name = fs.name(item)
        val absPath = fs.toAbsolutePathString(item)

        tokens.all { name.contains(it, ignoreCase = true) } || tokens.all {
            // Example: with tokens "foo" and "bar", a file named "foo.kt" at "/src/bar/foo.kt"
            // fails the name check on "bar" but passes the path check, so it matches.
            absPath.contains(
                it,
                ignoreCase = true
            )
        }
    }

    companion object {
        /**
         * A single shared descriptor. The first list holds the required parameters and the second
         * the optional ones, and the names match the fields of Args.
         */
        val descriptor: ToolDescriptor = ToolDescriptor(
            "search_by_tokens",
            text {
                +"Searches file content for the presence of specified text tokens."
                +"Finds files containing ALL 'tokens' within single line by default or mutiple lines if 'multi_line' parameter is set to true."
                +"Returns a list of matching file paths, contents and snippets"
                +"The search starting point is defined by the 'path' parameter."
            },
            listOf(
                ToolParameterDescriptor(
                    "tokens",
                    text {
                        +"A list of tokens where ALL must be present in the file content for a match."
                    },
                    ToolParameterType.List(ToolParameterType.String),
                ),
                ToolParameterDescriptor(
                    "path",
                    text {
                        +"The starting directory path for the search (absolute path recommended)."
                    },
                    ToolParameterType.String,
                ),
            ),
            listOf(
                ToolParameterDescriptor(
                    "limit",
                    text {
                        +"Maximum number of results to return."
                    },
                    ToolParameterType.Integer,
                ),
                ToolParameterDescriptor(
                    "skip",
                    text {
                        +"Number of matching results to skip before returning. "
                        +"Use this parameter for pagination to get the next page of results. "
                        +"Example: '25'"
                    },
                    ToolParameterType.Integer,
                ),
                ToolParameterDescriptor(
                    "multi_line",
                    text {
                        +"A flag that determines if the search should be performed across multiple lines."
                    },
                    ToolParameterType.Boolean,
                ),
                ToolParameterDescriptor(
                    "max_snippet_size",
                    text {
                        +"Maximum number of characters in the snippet that will be returned."
                    },
                    ToolParameterType.Integer,
                ),
            ),
        )
    }
}

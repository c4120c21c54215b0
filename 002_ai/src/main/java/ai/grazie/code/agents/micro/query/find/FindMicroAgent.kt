/*
 * Runs a file-search agent: a language model answers a path-and-query request by calling
 * file-system tools in a ReAct loop, then returns JSON that lists full and partial matches. The
 * constructor builds five search and read tools over one shared read-only file system and
 * registers them together with any custom tools. execute turns the path into an absolute string,
 * sends the request through a structured wrapper that decodes the model's JSON, and converts each
 * decoded match back into a file-system entry. Matches whose paths have no metadata are dropped,
 * and partial file matches get their line ranges attached to the file's text.
 */
package ai.grazie.code.agents.micro.query.find

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.MicroAgent
import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.utils.getToolRegistry
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.search.content.RegexContentSearch
import ai.grazie.code.files.model.search.content.TokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.tool.read.ListDirectoryTool
import ai.grazie.code.files.tool.read.ReadFileTool
import ai.grazie.code.files.tool.read.buildDirectoryEntry
import ai.grazie.code.files.tool.read.buildFileEntry
import ai.grazie.code.files.tool.read.buildFileSystemEntry
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.grazie.code.files.tool.search.tokens.TokensSearchTool
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure.GrazieStandardJsonSchemaGenerator
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.structure.json.JsonStructuredData
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.readText
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * An AI micro-agent that searches project files and returns relevant files/folders.
 * Can return both full files and specific line ranges within files.
 *
 * ### Tool Capabilities:
 * Includes the following internal tools:
 * - `ListDirectoryTool`: List files and folders within a directory.
 * - `ReadFileTool`: Read the content of a file.
 * - `GlobSearchTool`: Find files and folders by their path.
 * - `RegexSearchTool`: Find lines in files using a regular expression.
 * - `TokensSearchTool`: Find lines in files by tokens.
 *
 * @property root The root path of the file system search.
 * @property fs Read-only file system provider.
 * @param tokenSearch Token-based content search.
 * @param regexSearch Regex-based content search.
 * @param structure Provider for directory structure information.
 * @param handler Callback for configuring agent event handling.
 * @param executor Interface for interacting with language models.
 * @param agentLLMProfile The language model profile used by the agent.
 * @param customTools Additional tools registered alongside the internal ones.
 */
public class FindMicroAgent<Path>(
    internal val root: Path,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    tokenSearch: TokensContentSearch<Path>,
    regexSearch: RegexContentSearch<Path>,
    structure: StructureSearchProvider<Path>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
    customTools: List<Tool<*, *>> = emptyList(),
) : MicroReactAgent("find", handler, executor, agentLLMProfile) {
    public companion object {
        /**
         * One logger is shared by execute and by the nested result conversion, which can read this
         * private companion member because it is nested in the same class.
         */
        private val logger: KLogger = KotlinLogging.logger { }
    }

    /**
     * Assigned only in the init block, after all five tools exist, so the registry never holds an
     * unset tool.
     */
    override val tools: ToolRegistry

    internal val glob: GlobSearchTool<Path>
    internal val regex: RegexSearchTool<Path>
    private val tokens: TokensSearchTool<Path>
    internal val list: ListDirectoryTool<Path>
    internal val read: ReadFileTool<Path>

    /**
     * Every tool wraps the same fs, so tool output and the later path resolution in toResult use
     * the same path format.
     */
    init {
        glob = GlobSearchTool(structure, fs)
        regex = RegexSearchTool(regexSearch, fs)
        // Unlike the regex tool, token search also receives the structure provider.
        tokens = TokensSearchTool(tokenSearch, structure, fs)

        list = ListDirectoryTool(fs)
        read = ReadFileTool(fs)

        // Internal tools are listed first and customTools are passed separately. getToolRegistry
        // decides how the two lists are merged.
        tools = getToolRegistry(
            listOf(
                list,
                read,
                glob,
                regex,
                tokens,
            ),
            customTools,
        )
    }

    /**
     * Properties initialise in declaration order, so when this closure receives the agent as this,
     * the tools registry is already set, but prompt and agent are not yet.
     */
    protected override val react: ReActStrategy.Config = ReActStrategy.Config(
        prefill = ReActStrategy.Config.Prefill(FindMicroAgentReactClosure(executor, agentLLMProfile, this))
    )

    /**
     * The schema comes from AgentInternalResult.data, so the model is asked for exactly the JSON
     * shape that the structured agent later decodes.
     */
    override val prompt: Prompt = prompt(
        "code-engine-find-agent",
        LLMParams(
            schema = AgentInternalResult.data.schema,
        )
    ) {
        // The system message asks for a rephrased query, a reason for each result and parallel
        // tool calls. The reasons end up in Match.reason.
        system {
            markdown {
                +"You are an AI assistant specializing in code search."
                +"Your task is to analyze the user's query and provide clear and specific result."
                newline()
                +"Break down the query, identify what exactly needs to be found, and note any ambiguities or alternative interpretations."
                +"If the query is ambiguous or could be improved, rephrase it for clarity and effectiveness."
                newline()
                +"Prioritize accuracy and relevance in your search results."
                bulleted {
                    item("For each result, provide a clear and concise explanation of why it was selected.")
                    item("The explanation should state the specific criteria that led to its selection.")
                    item("If the match is partial or inferred, clearly state the limitations and potential inaccuracies.")
                    item("Ensure to include only relevant snippets in the results")
                }
                newline()
                +"Ensure to utilize maximum amount of parallelization during the tool calling."
            }
        }
    }

    /**
     * The model size is fixed to Small, whatever profile is passed in.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Small

    /**
     * Declared after tools and prompt, so both are already initialised when this wrapper is built
     * around the agent. AgentInternalResult.data is what decodes the reply.
     */
    private val agent: MicroAgent.Structured<AgentInternalResult, LLMParams.Schema.JSON> =
        MicroAgent.Structured(this, executor, AgentInternalResult.data, agentLLMProfile)

    /**
     * Returns null when the structured agent yields no result. Otherwise it returns the converted
     * result, which may contain fewer matches than the model reported.
     */
    public suspend fun execute(
        query: String,
        path: Path,
    ): FindMicroAgentTool.Result? {
        // The path is sent in absolute form because the model must answer with absolute paths,
        // which toResult resolves with fromAbsolutePathString.
        val request = Request(query = query, path = fs.toAbsolutePathString(path))

        logger.info { "Executing $id micro-agent with args: $request" }
        // The only user message is the two-line text produced by Request.toText.
        val agentResult = agent.send {
            +request.toText()
        }
        logger.info { "Executed $id micro-agent with result: $agentResult" }

        // Conversion happens here, with the same fs, so invalid paths are filtered before the
        // caller sees them.
        return agentResult?.toResult(fs).also { logger.info { "Executed $id micro-agent with transformed result: $it" } }
    }

    /**
     * Text form of a request. For example, query "find X" with path "/p" becomes "Path: /p\nQuery:
     * find X", and fromText reverses this.
     */
    internal data class Request(val query: String, val path: String) {
        fun toText(): String {
            return "Path: $path\nQuery: $query"
        }

        companion object {
            fun fromText(text: String): Request {
                // The split stops after the first newline, so a query that contains newlines stays
                // whole. substringAfter strips up to the first ": ", so "Query: a: b" gives "a:
                // b". A line without ": " is kept unchanged. Text with no newline yields one
                // element, and the destructuring then throws.
                val (path, query) = text.split("\n", limit = 2).map { it.substringAfter(": ") }
                // The constructor takes query first, so the destructured values are passed in that
                // order, not in the order they appear in the text.
                return Request(query, path)
            }
        }
    }

    @Serializable
    @SerialName("AgentResult")
    @LLMDescription(
        """
        Contains the summary and all match results for a search query.
        Use this when presenting search results from codebase queries to users.
        Do NOT include results unrelated to the query. If no matches are found, explain that fact in the summary. 
        """
    )
    /**
     * summary is required in the decoded JSON. matches falls back to an empty list when the field
     * is absent, which gives a result with only a summary.
     */
    private data class AgentInternalResult(
        @LLMDescription(
            """
            A user-facing, concise explanation of results (or lack thereof).
            State what was found, highlight any search ambiguities or edge cases that affected the outcome.
            """
        )
        val summary: String,
        @LLMDescription(
            """
            A non-empty list of each relevant file or folder found.
            Omit redundant or irrelevant matches.
            """
        )
        val matches: List<Match> = emptyList(),
    ) {
        companion object {
            /**
             * Holds both the decoder and the schema given to the model. They are built from the
             * same serializer, so the schema and the parser cannot differ.
             */
            val data = JsonStructuredData.createJsonStructure(
                "find-agent-result",
                serializer(),
                Json(JsonStructuredData.defaultJson) {
                    // Each element of matches carries a "kind" field whose value is the
                    // SerialName, either "FullMatch" or "PartialMatch", and this selects the Match
                    // subclass.
                    classDiscriminator = "kind"
                },
                GrazieStandardJsonSchemaGenerator,
            )
        }

        /**
         * Each match is resolved through fs. A null metadata result means the path does not exist,
         * and that match is logged and skipped rather than failing the whole result.
         */
        public suspend fun <Path> toResult(fs: FileSystemProvider.ReadOnly<Path>): FindMicroAgentTool.Result {
            // Full matches carry no line ranges, so both files and folders are built generically
            // from their metadata.
            val full = matches.filterIsInstance<Match.Full>().mapNotNull { m ->
                val path = fs.fromAbsolutePathString(m.path)
                val meta = fs.metadata(path)

                logger.info { "Found full match for ${m.path}, it's metadata: $meta" }

                if (meta == null) {
                    logger.warn { "The provided full match for ${m.path} is invalid, the path does not exist." }

                    null
                } else FindMicroAgentTool.Result.Match(
                    fs.buildFileSystemEntry(path, meta),
                    m.reason,
                )
            }

            // Partial matches on files read the file text so the ranges can refer to it. Partial
            // matches on directories ignore snippets and get null content.
            val partial = matches.filterIsInstance<Match.Partial>().mapNotNull { m ->
                val path = fs.fromAbsolutePathString(m.path)
                val meta = fs.metadata(path)

                logger.info { "Found partial match for ${m.path}, it's metadata: $meta" }

                if (meta == null) {
                    logger.warn { "The provided partial match for ${m.path} is invalid, the path does not exist." }

                    null
                } else FindMicroAgentTool.Result.Match(
                    when (meta.type) {
                        FileMetadata.FileType.File -> {
                            // The whole file is read, even if the snippets cover only a few lines.
                            val content = fs.readText(path)

                            fs.buildFileEntry(
                                path,
                                meta,
                                FileSystemEntry.File.Content.of(content, m.snippets.map { it.toRange() }),
                            )
                        }

                        FileMetadata.FileType.Directory -> fs.buildDirectoryEntry(
                            path,
                            meta,
                            null,
                        )
                    },
                    m.reason,
                )
            }

            // Full matches come before partial ones, whatever order the model used. For example,
            // model order [Partial A, Full B] is returned as [B, A].
            return FindMicroAgentTool.Result(
                summary,
                full + partial,
            )
        }

        @Serializable
        @SerialName("Match")
        @LLMDescription(
            """
            One match located by the agent. Only include if directly related to the user's query.
            If the match was borderline or inferred, explicitly state that in 'reason'.'
            """
        )
        /**
         * Two Match kinds exist: Full and Partial. LineRange is nested here only for naming and
         * does not implement Match.
         */
        internal sealed interface Match {
            @LLMDescription(
                """
                The full, absolute path to the result.
                Must always be a valid file or folder path.
                """
            )
            val path: String

            @LLMDescription(
                """
                A detailed explanation, in full sentences, of why this result was selected for the user's query.
                Address ambiguous cases or partial matches, and clarify if there is any uncertainty.
                """
            )
            val reason: String

            @Serializable
            @SerialName("FullMatch")
            @LLMDescription("The match that is as a whole relevant to user's query")
            public data class Full(
                override val path: String,
                override val reason: String,
            ) : Match

            @Serializable
            @SerialName("PartialMatch")
            @LLMDescription("The match in which only parts of the file are related to the user's query")
            public data class Partial(
                override val path: String,
                override val reason: String,
                @LLMDescription("A list of line ranges from the file that match the query.")
                val snippets: List<LineRange>,
            ) : Match

            @Serializable
            @SerialName("LineRange")
            @LLMDescription("A range of lines in a file that match query or its part.")
            public data class LineRange(
                @LLMDescription("Start line of the snippet in the file (0-indexed)")
                public val start_line: Int,
                @LLMDescription("End line of the snippet in the file (0-indexed), exclusive")
                public val end_line_exclusive: Int,
            ) {
                public fun toRange(): DocumentProvider.DocumentRange = DocumentProvider.DocumentRange(
                    DocumentProvider.Position(start_line, 0),
                    DocumentProvider.Position(end_line_exclusive, 0)
                )
            }
        }
    }
}

/*
 * Exposes a find micro agent as a callable tool that takes a query and a path string and returns a
 * summary with a list of matches. A call to execute turns the path string into the provider's Path
 * type, hands the query and that path to the agent, and returns the agent's Result. Agent failures
 * are rethrown as RuntimeException, and a null result goes to fail. Result can render itself as
 * XML or Markdown, and every instance of the tool reports the same descriptor from the companion
 * object.
 */
package ai.grazie.code.agents.micro.query.find

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.agent.AIAgentException
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.fail
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Path is the file system provider's own path type. The agent and the provider share it, so the
 * Path that fs converts can be passed straight to agent.execute.
 */
@Suppress("DuplicatedCode")
class FindMicroAgentTool<Path>(
    val agent: FindMicroAgent<Path>,
    val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<FindMicroAgentTool.Args, FindMicroAgentTool.Result>() {
    /**
     * Tool arguments decoded with argsSerializer. Both fields are plain strings, and path is
     * expected to be an absolute path that execute converts.
     */
    @Serializable
    data class Args(
        val query: String,
        val path: String,
    ) : ToolArgs

    /**
     * Agent output returned by the tool. Its serializer serves the JSON form, while toString and
     * toStringDefault give Markdown text.
     */
    @Serializable
    data class Result(val summary: String, val matches: List<Match>) : ToolResult.JSONSerializable<Result> {
        @Serializable
        data class Match(
            val entry: FileSystemEntry,
            val reason: String,
        )

        /**
         * Builds a result element that holds the summary and then one match element per match, in
         * list order, each with an entry and a reason. With no matches, only the summary element
         * is written.
         */
        fun toXML(): String = xml {
            tag("result") {
                tag("summary") { +summary }
                for (match in matches) {
                    tag("match") {
                        tag("entry") { entry(match.entry) }
                        tag("reason") { +match.reason }
                    }
                }
            }
        }

        /**
         * Writes a Summary heading, the summary text and a newline, then one bullet per match with
         * the entry followed by its reason. The bullet list is left out entirely when matches is
         * empty.
         */
        fun toMarkdown(): String = markdown {
            h2("Summary")
            +summary
            newline()

            if (matches.isNotEmpty()) {
                bulleted {
                    for (match in matches) {
                        item {
                            entry(match.entry)
                            +match.reason
                        }
                    }
                }
            }
        }

        /**
         * Returns the generated serializer for Result each time it is read.
         */
        override val serializer: KSerializer<Result>
            get() = Result.serializer()
        /**
         * Markdown is the default text form, and toString delegates to it. Printing a Result
         * therefore shows the rendered Markdown rather than the data class field listing.
         */
        override fun toStringDefault(): String = toMarkdown()
        override fun toString(): String = toStringDefault()
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()
    /**
     * Points at the companion's single descriptor, so the name and parameter schema are identical
     * for every instance.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor
    override suspend fun execute(args: Args): Result {
        // The path string is converted before the agent runs, so a path the provider rejects never
        // reaches the agent.
        val path = fs.fromAbsolutePathString(args.path)

        val result = try {
            agent.execute(args.query, path)
        } catch (e: AIAgentException) {
            throw RuntimeException(e)
        }
        // The agent may return null, and that case is sent to fail with a fixed message instead of
        // returning a Result.
        return result ?: fail("Failed to execute Find Micro Agent")
    }

    companion object {
        /**
         * Declares the tool as find_in_codebase with two required string parameters, query and
         * path. The Markdown texts are the descriptions shown to the caller, and the parameter
         * names must match the Args field names for decoding.
         */
        val descriptor: ToolDescriptor = ToolDescriptor(
            name = "find_in_codebase",
            description = markdown {
                +"This tool is powered by an intelligent micro agent that analyzes and understands code context to find specific elements in your codebase."
                +"Unlike simple text search (ctrl+F), it intelligently interprets your query to locate classes, functions, variables, or files that best match your intent."
                +"It requires a detailed query describing what to search for, why you need this information, and an absolute path defining the search scope."
                newline()

                +"When to use:"
                bulleted {
                    item("Locating specific declarations or implementations with contextual understanding.")
                    item("Finding relevant usages of code elements across the codebase.")
                    item("Discovering files and code patterns related to your specific needs.")
                    item("When you need intelligent search that understands code structure and semantics.")
                }

                +"When NOT to use:"
                bulleted {
                    // Guidance on when not to use the tool, including broad searches and searches
                    // outside the given path directory.
                    item("Broad, ambiguous, or conceptual searches (e.g., 'find code related to payments' without specific identifiers).")
                    item("Code understanding, explanation, or refactoring suggestions.")
                    item("Searching outside the provided `path` directory.")
                }
                newline()

                +"The agent analyzes your query, searches intelligently, and returns findings with file paths, line numbers, and relevant code snippets, along with explanations of why each result matches your needs."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "query",
                    description = markdown {
                        +"A detailed search query for the intelligent agent to analyze. Unlike simple text search, this agent will understand your intent if you explain it clearly enough."
                        +"The more details you provide, the better the agent can understand your needs and deliver relevant results. "
                        +"Focus on identifiable code structures (class/function names, variable names, specific text snippets, file name patterns). "
                        newline()

                        +"Examples of effective queries:"
                        // Sample queries that each pair what to find with why it is needed,
                        // matching the structure the query description asks for.
                        bulleted {
                            item("Find all implementations of the `UserRepository` interface to understand how data persistence is handled across the application")
                            item("Locate files named `*Service.kt` containing `fun processOrder` because I need to modify the order processing logic to add a new discount feature")
                            item("Find usages of the `calculateDiscount` function as I'm investigating a bug where discounts are incorrectly applied")
                            item("Search for the text 'OAuth authentication failed' to understand how the application handles authentication failures")
                            item("Find class `PaymentProcessor` because I need to add support for a new payment method")
                        }

                        +"Avoid vague queries like 'search for payment logic'"
                        +"Always structure your query as: what you're looking for + why you need it."
                    },
                    type = ToolParameterType.String,
                ),
                ToolParameterDescriptor(
                    name = "path",
                    description = markdown {
                        +"The absolute file system path to the directory where the search should begin (the search scope)."
                        +"This is crucial for focusing the search on the relevant part of the codebase (e.g., the project root, a specific module, or source directory)."
                        +"The path must be absolute and correctly formatted for the operating system."
                        // The example shows a Unix-style absolute path. The text above asks for
                        // the format of the operating system in use.
                        newline()
                        +"Example: `/my_app/src/main/kotlin`"
                    },
                    type = ToolParameterType.String,
                ),
            ),
        )
    }
}

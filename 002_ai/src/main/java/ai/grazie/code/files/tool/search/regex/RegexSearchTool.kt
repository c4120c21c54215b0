/*
 * Agent tool that searches file contents under a path with a regular expression. execute compiles
 * the pattern and reports an invalid one as a tool failure. It then runs the RegexContentSearch
 * from the given folder or file and turns the matches into entries with two lines of context
 * around each snippet. A page of results is cut out of the flow with skip and limit. Result keeps
 * the entries and the raw pattern, and renders them as markdown by default or as XML on request.
 * In both renderings the entries are sorted by path.
 */
package ai.grazie.code.files.tool.search.regex

import ai.grazie.code.files.model.search.content.RegexContentSearch
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.fail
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
 * Finds the files under a path whose content matches a regular expression, with a snippet of each
 * match and two lines around it.
 */
public class RegexSearchTool<Path>(
    private val search: RegexContentSearch<Path>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<RegexSearchTool.Args, RegexSearchTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * limit and skip count matching files, not matches. With the defaults, the first 25 matching
     * files are returned.
     */
    @Serializable
    public data class Args(
        val path: String,
        val regex: String,
        val limit: Int = 25,
        val skip: Int = 0,
    ) : ToolArgs

    @Serializable
    public data class Result(
        public val entries: List<FileSystemEntry>,
        public val regex: String,
    ) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        override fun toStringDefault(): String = toMarkdown()

        override fun toString(): String = toStringDefault()

        /**
         * The XML form wraps the sorted entries in one regex_matches tag. toString does not use
         * it; it uses the markdown form.
         */
        public fun toXML(): String = xml {
            tag("regex_matches") { entries.sortedBy { it.path }.forEach { entry(it) } }
        }

        public fun toMarkdown(): String = markdown {
            h2("Search Results")
            // The pattern is shown as inline code on a bold "Regex:" line, so the reader sees
            // exactly which pattern produced the results.
            line {
                bold("Regex:")
                space()
                code(regex)
            }
            newline()
            // An empty page still shows the heading and the pattern, followed by a "No matches
            // found" line.
            if (entries.isEmpty()) +"No matches found"
            else entries.sortedBy { it.path }.forEach { entry(it) }
        }
    }

    override suspend fun execute(args: Args): Result {
        // Kotlin's Regex throws IllegalArgumentException on a bad pattern. Catching it here turns
        // that into a tool failure that carries the parser's message.
        val regex = try {
            Regex(args.regex)
        } catch (e: IllegalArgumentException) {
            fail("Invalid regular expression: ${e.message}")
        }
        // TraversalFilter.any() is the filter passed to the search, and the path is treated as
        // absolute.
        val matches = search.searchByRegex(regex, fs.fromAbsolutePathString(args.path), TraversalFilter.any())
        // Paging happens in search order, before the entries are sorted by path. For example, skip
        // 25 with limit 25 gives the 26th to 50th matching files the search produced. take stops
        // collecting once limit entries have arrived.
        val entries = RegexSearchToolSearchInlinedMapNotNullClosure(matches, this, linesAroundSnippet = 2)
            .drop(args.skip)
            .take(args.limit)
            .toList()
        // The original pattern string is kept, not the compiled Regex, so Result can be serialized
        // and rendered as written.
        return Result(entries, args.regex)
    }

    public companion object {
        /**
         * The escaped example in the regex description reaches the agent as \\bmain\\b, the form a
         * JSON string needs for the pattern \bmain\b.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "search_by_regex",
            description = text {
                +"Searches the content of the files under a path for a regular expression."
                +"Returns the matching files with snippets of the matched lines."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor("path", text { +"The absolute path of the folder (or file) to search." }, ToolParameterType.String),
                ToolParameterDescriptor("regex", text { +"The regular expression, e.g. \"\\\\bmain\\\\b\"." }, ToolParameterType.String),
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor("limit", text { +"Maximum number of files to return." }, ToolParameterType.Integer),
                ToolParameterDescriptor("skip", text { +"Number of matching files to skip, for pagination." }, ToolParameterType.Integer),
            ),
        )
    }
}

/*
 * Exposes a glob search over file and folder paths as an agent tool. execute compiles the glob,
 * resolves the start path through the read-only file system provider, and filters what the
 * structure search provider yields. Each match becomes a FileSystemEntry, and the results are
 * paged with skip and limit. The companion descriptor advertises the tool's name and parameters,
 * while Args and Result are its serializable input and output. Result renders as Markdown for its
 * string form and can also render as XML; both renderings sort entries by path.
 */
package ai.grazie.code.files.tool.search.glob

import ai.grazie.code.files.model.filter.GlobPattern
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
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
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Generic over the provider's Path type, so search and fs must use the same path representation.
 */
class GlobSearchTool<Path>(
    private val search: StructureSearchProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
): Tool<GlobSearchTool.Args, GlobSearchTool.Result>() {
    @Serializable
    data class Args(
        val glob: String,
        val path: String,
        val limit: Int = 25,
        val skip: Int = 0,
        val case_sensitive: Boolean = false,
    ): ToolArgs

    @Serializable
    data class Result(
        val entries: List<FileSystemEntry>,
        val glob: String,
    ): ToolResult.JSONSerializable<Result> {
        /**
         * Resolves to the serializer generated for Result by the Serializable annotation.
         */
        override val serializer: KSerializer<Result> get() = serializer()

        fun toXML(): String = xml {
            tag("glob_matches", "glob" to glob) {
                // Sorting happens on the already paged list, so order is only guaranteed within
                // one page, not across pages.
                entries.sortedBy { it.path }.forEach {
                    entry(it)
                }
            }
        }

        fun toMarkdown(): String = markdown {
            h2("Search Results")
            line {
                bold("Glob request:")
                space()
                code(glob)
            }

            // An empty page prints a plain notice instead of an empty Matches heading.
            if (entries.isEmpty()) {
                +"No matches found"
            } else {
                h3("Matches")
                entries.sortedBy { it.path }.forEach {
                    entry(it)
                }
            }
        }

        override fun toStringDefault(): String = toMarkdown()

        /**
         * toString delegates to the Markdown rendering, so string conversion yields the Markdown
         * form rather than the data class format.
         */
        override fun toString(): String = toStringDefault()
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Every instance returns the same companion descriptor.
     */
    override val descriptor: ToolDescriptor
        get() = Companion.descriptor

    /**
     * Paging is applied to the match flow after the paths are converted to entries. With skip 25
     * and limit 25, matches 26 to 50 are returned. If any single path cannot become a
     * FileSystemEntry, the whole call fails through fail.
     */
    override suspend fun execute(args: Args): Result {
        // The case flag is fixed at compile time, so one compiled pattern serves both the name
        // check and the path check.
        val glob = GlobPattern.compile(args.glob, args.case_sensitive)
        val path = fs.fromAbsolutePathString(args.path)

        // Matches either the file name or the absolute path against the glob
        val results = search.search(path) {
            // Either check is enough for a match, so the same glob can be written against a bare
            // file name or against a full absolute path.
            glob.matches(fs.name(it)) || glob.matches(fs.toAbsolutePathString(it))
        }
            .map { it.path }
            .map { FileSystemEntry.of(it, fs) ?: fail("Failed to get entry for path: $it") }
            .drop(args.skip).take(args.limit)
            .toList()

        // The result echoes the glob text as given, not the compiled pattern.
        return Result(results, args.glob)
    }

    companion object {
        /**
         * limit, skip and case_sensitive are listed as optional because Args supplies their
         * defaults when they are omitted.
         */
        val descriptor = ToolDescriptor(
            name = "search_paths_by_glob",
            description = text {
                +"Searches through file and folder paths using a glob expression. "
                +"The tool traverses the file system, matching paths against the provided glob pattern, and it returns absolute path strings for all matches found. "
                +"By default, the search is case insensitive unless overridden by the parameter."

                +"This tool is designed solely for searching and does not modify any files or directories. "
                +"In cases where no paths match the criteria or an error occurs, a helpful message is returned instead."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "glob",
                    description = text {
                        +"Specifies the glob expression for matching file and directory paths."
                        +"Glob will be applied both to the absolute path or the filename, "
                    },
                    type = ToolParameterType.String,
                ),
                ToolParameterDescriptor(
                    name = "path",
                    description = text {
                        +"Specifies the starting path for the search operation. "
                        +"Example: '/data/regex_search'"
                    },
                    type = ToolParameterType.String,
                ),
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor(
                    name = "limit",
                    description = text {
                        +"Defines the maximum number of matching results to return. "
                        +"It must be provided as a positive integer."
                    },
                    type = ToolParameterType.Integer,
                ),
                ToolParameterDescriptor(
                    name = "skip",
                    description = text {
                        +"Number of matching results to skip before returning. "
                        +"Use this parameter for pagination to get the next page of results. "
                        +"Example: '25'"
                    },
                    type = ToolParameterType.Integer,
                ),
                ToolParameterDescriptor(
                    name = "case_sensitive",
                    description = text {
                        +"A flag that determines if the search should be case sensitive. "
                        +"Set to 'true' for case sensitive matching, or 'false' for case insensitive matching. "
                        +"Default value is 'false'."
                    },
                    type = ToolParameterType.Boolean,
                ),
            ),
        )
    }
}

/*
 * Agent tool that lists a folder tree down to a chosen depth, optionally keeping only files whose
 * names match a glob. execute first checks that the depth is positive. It then resolves the
 * absolute source path, compiles the filter if one is given, and calls listDirectory. The entry
 * that comes back is wrapped in Result, which renders as markdown and can also be sent as JSON
 * through its serializer. A missing path is reported as a tool error, not as an empty listing.
 */
package ai.grazie.code.files.tool.read

import ai.grazie.code.files.model.filter.GlobPattern
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validate
import ai.solromex.agents.core.tools.validateNotNull
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Lists a folder down to [Args.depth] levels; chains of single-child folders are unwrapped further,
 * and [Args.filter] (a glob on file names) keeps only the matching files.
 */
public class ListFolderTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ListFolderTool.Args, ListFolderTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * The property names source, depth and filter are the parameter names the agent sends, so
     * renaming one breaks decoding unless the descriptor changes with it.
     */
    @Serializable
    public data class Args(
        val source: String,
        val depth: Int = 1,
        val filter: String? = null,
    ) : ToolArgs

    @Serializable
    public data class Result(public val root: FileSystemEntry) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        override fun toStringDefault(): String = markdown { entry(root) }

        override fun toString(): String = toStringDefault()
    }

    override suspend fun execute(args: Args): Result {
        // The depth is checked before the file system is touched. For example, depth 0 or -1 fails
        // here with the value in the message.
        validate(args.depth > 0) { "The depth must be more than zero: ${args.depth}" }
        val path = fs.fromAbsolutePathString(args.source)
        // The glob is compiled for each call and without regard to case, so "*.kt" also keeps
        // "Main.KT". A null filter compiles nothing, and listDirectory gets null.
        val root = listDirectory(path, fs, args.depth, filter = args.filter?.let { GlobPattern.compile(it, caseSensitive = false) })
        // A null root means the source path was not found, and it is reported with the original
        // source string.
        return Result(validateNotNull(root) { "Path does not exist: ${args.source}" })
    }

    public companion object {
        /**
         * The two description lines are added one after the other inside one text block. The
         * second line tells the agent that single-entry folders may appear below the requested
         * depth.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "list_folder",
            description = text {
                +"Lists the files and folders under an absolute folder path, down to the given depth."
                +"Folders holding a single entry are unwrapped past the depth."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor("source", text { +"The absolute path of the folder to list." }, ToolParameterType.String),
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor("depth", text { +"How many levels to list; 1 lists the direct entries. Defaults to 1." }, ToolParameterType.Integer),
                ToolParameterDescriptor("filter", text { +"A glob on file names, e.g. \"*.kt\"; only matching files are listed." }, ToolParameterType.String),
            ),
        )
    }
}

/*
 * Agent tool that lists a directory tree. Args come in through argsSerializer. execute turns the
 * absolute path string into a Path with the file system provider and passes it, with maxDepth, to
 * buildFileSystemEntryAndList. The resulting FileSystemEntry is wrapped in Result. When no root
 * comes back, the call ends with a tool error that names the path. Result renders as markdown for
 * both toString and toStringDefault, and its serializer lets the same value be sent as JSON.
 */
package ai.grazie.code.files.tool.read

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validateNotNull
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Lists a directory down to [Args.maxDepth] levels, with file sizes; single-child directory chains
 * are unwrapped further.
 */
public class ListDirectoryTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ListDirectoryTool.Args, ListDirectoryTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * The descriptor is kept in the companion so it can be read without creating a tool or a file
     * system.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * maxDepth defaults to 1 when the agent leaves it out, and it is passed on as given.
     */
    @Serializable
    public data class Args(val path: String, val maxDepth: Int = 1) : ToolArgs

    @Serializable
    public data class Result(public val root: FileSystemEntry) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        override fun toStringDefault(): String = markdown { entry(root) }

        override fun toString(): String = toStringDefault()
    }

    override suspend fun execute(args: Args): Result {
        val root = buildFileSystemEntryAndList(fs.fromAbsolutePathString(args.path), fs, args.maxDepth)
        // A null root is turned into a validation failure with the path in the message, so Result
        // never holds a null root.
        return Result(validateNotNull(root) { "Path does not exist: ${args.path}" })
    }

    /**
     * The parameter names "path" and "maxDepth" here must match the Args properties, since
     * arguments are decoded by name.
     */
    public companion object {
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "list_directory",
            description = text {
                +"Lists the files and directories under an absolute directory path, with file sizes, down to max_depth levels."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor("path", text { +"The absolute path of the directory to list." }, ToolParameterType.String),
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor("maxDepth", text { +"How many levels to list; 1 lists the direct entries. Defaults to 1." }, ToolParameterType.Integer),
            ),
        )
    }
}

/*
 * Agent tool that reads the whole text of several files in one call. execute rejects an empty path
 * list. It then calls readFile for each path in turn, with a builder that keeps the full text, and
 * collects the entries in the order the paths were given. Result renders every file one after
 * another as markdown, or goes out as JSON through its serializer.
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
import ai.solromex.agents.core.tools.validate
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Reads the whole text of one or more files.
 */
public class ReadFilesTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ReadFilesTool.Args, ReadFilesTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    @Serializable
    public data class Args(val paths: List<String>) : ToolArgs {
        /**
         * This constructor is for callers in code. Decoding from the agent always goes through the
         * primary list constructor.
         */
        public constructor(vararg paths: String) : this(paths.toList())
    }

    @Serializable
    public data class Result(public val files: List<FileSystemEntry.File>) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        /**
         * Files are rendered in list order, each as its own entry block.
         */
        override fun toStringDefault(): String = markdown { files.forEach { entry(it) } }

        override fun toString(): String = toStringDefault()
    }

    override suspend fun execute(args: Args): Result {
        // An empty list fails here instead of returning a Result with no files.
        validate(args.paths.isNotEmpty()) { "No paths were given" }
        // Each path goes through readFile's checks. A path that fails them ends the whole call, so
        // no partial list of files comes back.
        return Result(args.paths.map { path -> readFile(fs, path) { FileSystemEntry.File.Content.Text(it) } })
    }

    public companion object {
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "read_files",
            description = text {
                +"Reads the whole text of the files at the given absolute paths."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor("paths", text { +"The absolute paths of the files to read." }, ToolParameterType.List(ToolParameterType.String)),
            ),
        )
    }
}

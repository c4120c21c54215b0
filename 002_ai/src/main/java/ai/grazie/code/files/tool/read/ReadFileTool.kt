/*
 * Agent tool that reads one text file, whole or in part. execute hands the path to readFile, which
 * ReadFilesTool also uses, together with a content builder. The builder passes skipLines and
 * takeLines to FileSystemEntry.File.Content.of, which decides what part of the text to keep.
 * readFile runs its checks in a fixed order, so each kind of bad path gets its own message. Result
 * wraps the file entry and renders it as markdown or JSON.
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
import ai.solromex.agents.core.tools.validateNotNull
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.readText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Reads a text file, whole or the [Args.takeLines] lines after the first [Args.skipLines].
 */
public class ReadFileTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ReadFileTool.Args, ReadFileTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    override val descriptor: ToolDescriptor = Companion.descriptor

    /**
     * skipLines and takeLines are nullable and are passed to Content.of unchanged. Any defaulting
     * or range handling happens there, not here.
     */
    @Serializable
    public data class Args(val path: String, val skipLines: Int? = null, val takeLines: Int? = null) : ToolArgs

    @Serializable
    public data class Result(public val file: FileSystemEntry.File) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        override fun toStringDefault(): String = markdown { entry(file) }

        override fun toString(): String = toStringDefault()
    }

    /**
     * The lambda closes over args, so the same readFile path gives different content here than in
     * ReadFilesTool.
     */
    override suspend fun execute(args: Args): Result =
        Result(readFile(fs, args.path) { FileSystemEntry.File.Content.of(it, args.skipLines, args.takeLines) })

    public companion object {
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "read_file",
            description = text {
                +"Reads the text of a file at an absolute path; skipLines and takeLines read a part of it."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor("path", text { +"The absolute path of the file to read." }, ToolParameterType.String),
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor("skipLines", text { +"Number of lines to skip from the start." }, ToolParameterType.Integer),
                ToolParameterDescriptor("takeLines", text { +"Number of lines to read after the skipped ones." }, ToolParameterType.Integer),
            ),
        )
    }
}

/**
 * The file at [pathString] with the content [content] makes of its text; fails for a missing path,
 * a folder or a binary file.
 */
internal suspend fun <Path> readFile(
    fs: FileSystemProvider.ReadOnly<Path>,
    pathString: String,
    content: (String) -> FileSystemEntry.File.Content,
): FileSystemEntry.File {
    // The path string is turned into a Path before any check, so the error messages below quote
    // the string the caller gave.
    val path = fs.fromAbsolutePathString(pathString)
    // Missing metadata is treated as a missing file, and nothing else is looked at.
    val metadata = validateNotNull(fs.metadata(path)) { "File does not exist: $pathString" }
    // A folder or any other non-file type stops the call here, before the content type is asked
    // for.
    validate(metadata.type == FileMetadata.FileType.File) { "Not a file: $pathString" }
    // The content type is checked before readText, so a binary file is rejected without being
    // read.
    validate(fs.getFileContentType(path) == FileMetadata.FileContentType.Text) { "Not a text file: $pathString" }
    // File.of can still return null after the text is read, and that case is reported with the
    // same "does not exist" message.
    return validateNotNull(FileSystemEntry.File.of(path, content(fs.readText(path)), fs)) { "File does not exist: $pathString" }
}

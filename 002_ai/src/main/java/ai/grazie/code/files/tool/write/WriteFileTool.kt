/*
 * Implements an agent tool that writes text to a file through a read-write file system provider
 * and reports the written file back. Arguments arrive as a serializable Args with a path string
 * and content. execute turns the path into the provider's own type, writes the text, then looks
 * the entry up again to confirm it exists. Result wraps that entry and renders it as markdown by
 * default or as XML on request, while the companion descriptor tells the model the tool's name,
 * purpose and two required string parameters.
 */
package ai.grazie.code.files.tool.write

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
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.writeText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Path is the provider's own path type; the tool builds paths only through the provider, so the
 * same tool works with any provider implementation.
 */
public class WriteFileTool<Path>(
    private val write: FileSystemProvider.ReadWrite<Path>,
) : Tool<WriteFileTool.Args, WriteFileTool.Result>() {

    @Serializable
    public data class Args(
        val path: String,
        val content: String,
    ) : ToolArgs

    @Serializable
    public data class Result(
        val entry: FileSystemEntry.File,
    ) : ToolResult.JSONSerializable<Result> {
        /**
         * Returns the generated serializer for Result, which the JSONSerializable contract uses to
         * encode the result.
         */
        override val serializer: KSerializer<Result> get() = serializer()

        /**
         * toString goes through toStringDefault to toMarkdown, so plain string conversion yields
         * the markdown form rather than the data class default.
         */
        override fun toString(): String = toStringDefault()

        override fun toStringDefault(): String = toMarkdown()

        /**
         * Gives the same entry as the markdown form, wrapped in a "written" tag instead of a
         * heading.
         */
        public fun toXML(): String = xml { tag("written") { entry(entry) } }

        public fun toMarkdown(): String = markdown {
            h2("Written")
            entry(entry)
        }
    }

    /**
     * Decodes incoming arguments, so the Args property names must stay identical to the "path" and
     * "content" parameter names declared in the descriptor.
     */
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    public companion object {
        // Kept in the companion so callers can read the tool's metadata without an instance; the
        // instance property below returns this same object.
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "write_file",
            description = markdown {
                +"Writes the provided text content to a file at the specified path."
                +"This tool creates or modifies text files in the file system at absolute path locations."
                +"It should be used when you need to create new files or fully rewrite the file."
                +"The tool accepts absolute file system paths (e.g., '/home/user/document.txt') and the content to write."
                +"This tool will automatically create any required parent directories if they don't exist."
                +"If the file already exists, its contents will be completely overwritten without warning."
                +"This tool does NOT:"
                bulleted {
                    item("Handle binary data formats properly - use it only for text content")
                    item("Append to existing files - it always overwrites")
                    item("Perform permission checks beyond basic system access")
                    item("Create backups of existing files before overwriting")
                }
                +"Example scenarios for using this tool:"
                bulleted {
                    item("Creating configuration files with specific settings")
                    item("Saving generated code to a new file")
                    item("Writing documentation or notes to disk")
                    item("Updating existing text files with new content")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = markdown {
                        +"The absolute path where the file content should be written."
                        +"Must be a complete and valid path within the current file system."
                        +"Examples: \"/home/user/project/config.json\" or \"/home/user/notes.txt\""
                        +"The tool will create any necessary parent directories if they don't exist."
                    },
                    type = ToolParameterType.String,
                ),
                ToolParameterDescriptor(
                    name = "content",
                    description = markdown {
                        +"The text content that will be written into the file."
                        +"This should be plain text content appropriate for the target file type."
                        +"For structured data formats like JSON or YAML, ensure the content follows proper formatting."
                        +"Binary data formats are not supported and may result in data corruption."
                    },
                    type = ToolParameterType.String,
                ),
            ),
        )
    }

    override val descriptor: ToolDescriptor = WriteFileTool.descriptor

    /**
     * The lookup after the write is what produces the returned entry, so the result reflects what
     * the provider reports rather than echoing the arguments.
     */
    override suspend fun execute(args: Args): Result {
        val path = write.fromAbsolutePathString(args.path)
        write.writeText(path, args.content)
        // If the provider finds no entry at the path after writing, validateNotNull fails with
        // this message instead of returning a result.
        val entry = validateNotNull(FileSystemEntry.of(path, write)) {
            "File does not exist after write: ${args.path}"
        }
        // The cast assumes the entry is a file; an entry of any other FileSystemEntry subtype here
        // would raise a ClassCastException.
        return Result(entry as FileSystemEntry.File)
    }
}

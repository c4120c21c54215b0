/*
 * Exposes a tool that takes an absolute path string and makes a directory there through a
 * read-write file system provider that is generic over its path type. The provider parses the
 * path, which is then checked for a parent and for existing metadata. A directory is created only
 * when none is already there. The entry is wrapped in a serializable Result that renders as
 * Markdown or XML, and the companion's descriptor is what the tool reports to callers.
 */
package ai.grazie.code.files.tool.write

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.directory
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.fail
import ai.solromex.agents.core.tools.validateNotNull
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.createDirectory
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * One parameter: `path` (String, absolute)
 */
class CreateFolderTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<CreateFolderTool.Args, CreateFolderTool.Result>() {

    @Serializable
    data class Args(val path: String): ToolArgs

    /**
     * The Result carries the folder entry and serializes itself to JSON through its own generated
     * serializer.
     */
    @Serializable
    data class Result(val entry: FileSystemEntry.Folder) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        /**
         * The XML form wraps the directory rendering in a created tag, while the Markdown form
         * below is the one used as default text.
         */
        fun toXML(): String = xml {
            tag("created") {
                directory(entry)
            }
        }

        fun toMarkdown(): String = markdown {
            h2("Created")
            directory(entry)
        }

        /**
         * toString delegates to this method, so turning a Result into a string yields the Markdown
         * form.
         */
        override fun toStringDefault(): String = toMarkdown()

        override fun toString(): String = toStringDefault()
    }

    /**
     * Args are decoded with the generated serializer, so the field name path must match the
     * parameter name declared in the descriptor.
     */
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Each instance shares the companion's descriptor, so all instances report the same name and
     * parameters.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)
        // A path with no parent is rejected here by validateNotNull with the given message, before
        // any metadata lookup.
        val parent = validateNotNull(fs.parent(path)) { "Path has no parent directory" }
        // Null metadata means nothing exists yet at the path.
        val metadata = fs.metadata(path)

        // An existing regular file at the path is reported through fail instead of being replaced
        // by a directory.
        if (metadata != null && metadata.type == FileMetadata.FileType.File) {
            fail("File already exists at ${args.path} when trying to create a directory.")
        }

        // An existing directory skips creation, so a repeated call with the same path returns a
        // Result without writing, while null metadata leads to creation.
        if (metadata == null || metadata.type != FileMetadata.FileType.Directory) {
            // The target is rebuilt from the parent and the last name, so /project/src/utils
            // becomes /project/src joined with utils.
            val newDirectory = fs.joinPath(parent, fs.name(path))
            fs.createDirectory(newDirectory)
        }

        // The entry is built from the original path after creation, and the cast relies on the
        // provider reporting a folder there.
        return Result(FileSystemEntry.of(path, fs) as FileSystemEntry.Folder)
    }

    companion object {
        /**
         * The name create_folders and the single required String parameter path form the contract
         * that callers see.
         */
        val descriptor: ToolDescriptor = ToolDescriptor(
            name = "create_folders",
            description = markdown {
                +"Creates a new directory at the specified path, including any required parent directories."
                +"This tool establishes directory structures in the file system for organizing and storing files."
                +"It should be used when you need to set up folder hierarchies before saving files or organizing content."
                +"The tool accepts an absolute file system path (e.g., '/project/src/components') and creates all necessary directories."
                +"All parent directories in the path will be automatically created if they don't exist."
                +"If the directory already exists, the tool will return successfully without making changes."
                +"This tool does NOT:"
                bulleted {
                    item("Remove or modify existing directories")
                    item("Create files - only directory structures")
                    item("Modify permissions on existing directories")
                    item("Fail if the directory already exists - it succeeds with the existing directory")
                }
                +"Example scenarios for using this tool:"
                bulleted {
                    item("Setting up project directory structures before beginning development")
                    item("Creating organized folder hierarchies for document storage")
                    item("Establishing output directories for generated content")
                    item("Creating necessary subdirectories before file operations")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "path",
                    description = markdown {
                        +"The absolute path where the directory structure should be created."
                        +"Must be a complete and valid path within the current file system."
                        +"Examples: \"/project/src/utils\" or \"/data/output/reports\""
                        +"All intermediate directories will be created automatically if they don't exist."
                        +"If the specified directory already exists, the operation succeeds without changes."
                    },
                    type = ToolParameterType.String
                )
            )
        )
    }
}

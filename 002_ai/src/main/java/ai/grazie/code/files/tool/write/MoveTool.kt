/*
 * Implements an agent tool that moves a file or directory through a read-write file system
 * provider and reports both ends of the move. The companion descriptor gives the model the tool
 * name and its two required string parameters, which are deserialized into Args. execute turns
 * both strings into provider paths, checks that the source exists, moves it, then checks that the
 * target exists. Both entries are packed into a Result that renders as Markdown by default, or as
 * XML on request.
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
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Generic over the provider's path type: the tool only turns strings into Path values through fs
 * and never inspects paths itself.
 */
class MoveTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>
) : Tool<MoveTool.Args, MoveTool.Result>() {
    companion object {
        /**
         * Kept in the companion so it can be read without an instance; the parameter names match
         * the Args property names, which kotlinx.serialization uses as field names by default.
         */
        val descriptor = ToolDescriptor(
            name = "move_path",
            description = markdown {
                +"Moves a file or directory from the source path to the target path."
                +"This tool relocates files or directories within the file system, changing their location while preserving content."
                +"It should be used when you need to reorganize file structures, rename files, or change their directory location."
                +"The tool accepts absolute file system paths for both source and destination locations."
                +"When moving directories, all nested content (files and subdirectories) are automatically included in the move operation."
                +"This is a cut-and-paste operation, not copy-and-paste - the original location will no longer contain the moved items."
                +"This tool does NOT:"
                // These bullets are only description text for the model; execute itself makes no
                // collision or merge checks.
                bulleted {
                    item("Create copies of the files or directories - it relocates the original")
                    item("Merge directories - if the target directory exists, behavior depends on the file system")
                    item("Handle collisions - if a file already exists at the target path, it may be overwritten without warning")
                    item("Move across different file systems or storage drives (in some implementations)")
                }
                +"Example scenarios for using this tool:"
                bulleted {
                    item("Renaming a file by moving it to a new path with a different name")
                    item("Reorganizing project structure by moving files or directories to new locations")
                    item("Moving completed work to archive directories")
                    item("Relocating configuration files to standard system locations")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "source_path",
                    description = markdown {
                        +"The current absolute path of the file or directory to be moved."
                        +"Must be a complete and valid path to an existing file or directory."
                        +"Examples: \"/project/old-name.txt\" or \"/project/src/deprecated-folder\""
                        +"The source must exist or the operation will fail."
                    },
                    type = ToolParameterType.String,
                ),
                ToolParameterDescriptor(
                    name = "target_path",
                    description = markdown {
                        +"The destination absolute path where the file or directory should be moved to."
                        +"Must be a complete and valid path within the current file system."
                        +"Examples: \"/project/new-name.txt\" or \"/project/src/updated-folder\""
                        +"Parent directories in the target path must exist, or the operation will fail."
                        +"If moving a file and a file already exists at the target path, it may be overwritten depending on implementation."
                    },
                    type = ToolParameterType.String,
                ),
            ),
        )
    }

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Points every instance at the single companion descriptor.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): Result {
        val sourcePath = fs.fromAbsolutePathString(args.source_path)
        // The source entry is captured before the move, because afterwards the source path no
        // longer holds it. Result needs a non-null entry, so validateNotNull cannot return on
        // null, and a missing source stops execution before fs.move.
        val sourceEntry = validateNotNull(FileSystemEntry.of(sourcePath, fs)) {
            "Source path does not exist: ${args.source_path}"
        }
        val targetPath = fs.fromAbsolutePathString(args.target_path)
        // Neither the target nor its parent is checked beforehand, so any exception from the
        // provider is not caught here and propagates out of execute.
        fs.move(sourcePath, targetPath)
        // Re-reads the target after the move, so the result shows the provider's actual state;
        // null here means move returned normally but nothing exists at the target.
        val targetEntry = validateNotNull(FileSystemEntry.of(targetPath, fs)) {
            "Target path does not exist after move: ${args.target_path}"
        }

        // For example, moving /project/a.txt to /project/b.txt returns a.txt's entry as it was
        // before the move and b.txt's entry as it is after.
        return Result(sourceEntry, targetEntry)
    }

    @Serializable
    data class Args(
        val source_path: String,
        val target_path: String
    ) : ToolArgs

    @Serializable
    data class Result(val source: FileSystemEntry, val target: FileSystemEntry) : ToolResult.JSONSerializable<Result> {
        /**
         * Resolves to the generated serializer on Result's companion.
         */
        override val serializer: KSerializer<Result> get() = serializer()

        /**
         * Markdown is the default form, and toString delegates here, so string templates and logs
         * show the same Markdown.
         */
        override fun toStringDefault(): String = toMarkdown()

        /**
         * Alternative form: a moved root with source and target children, each filled by the entry
         * helper.
         */
        fun toXML() = xml {
            tag("moved") {
                tag("source") { entry(source) }
                tag("target") { entry(target) }
            }
        }

        override fun toString(): String {
            return toStringDefault()
        }

        /**
         * Layout: an h2 heading, then h3 sections for the source and then the target.
         */
        fun toMarkdown() = markdown {
            h2("Moved")
            h3("Source")
            entry(source)
            h3("Target")
            entry(target)
        }
    }
}

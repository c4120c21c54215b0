/*
 * Answers an agent's question of whether a path exists by turning the given absolute path string
 * into a provider path and building a file system entry for it through a read-only provider. The
 * shared descriptor tells the model the tool's name and its single string parameter, and `Args`
 * carries that string into `execute`. `Result` wraps the entry, which may be null, and renders it
 * as Markdown by default or as XML on request. In both renderings a null entry reads as "does not
 * exist".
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
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Generic over the provider's own path type, so the same tool works with any
 * `FileSystemProvider.ReadOnly` implementation.
 */
public class PathExistsTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<PathExistsTool.Args, PathExistsTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Delegates to the companion's descriptor, so callers can read the tool description without
     * building an instance.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    public companion object {
        /**
         * The required parameter name "path" must match the `Args.path` property, since the
         * arguments are decoded with `Args.serializer()`.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "exists_path",
            description = markdown {
                +"Checks if a file or directory exists at the specified path and returns a clear status."
                +"This tool verifies the existence of files and directories in the file system."
                +"It should be used when you need to confirm a path exists to recover from errors due to non-existent paths."
                +"The tool accepts absolute file system paths (e.g., '/home/user/file.txt') and returns a result indicating existence."

                +"This tool does NOT:"
                bulleted {
                    item("Create files or directories")
                    item("Modify file permissions")
                    item("Return file contents")
                    item("Accept relative paths without context")
                }

                +"Example scenarios for using this tool:"
                bulleted {
                    item("Validating a file or directory exists before attempting to read it")
                    item("Confirming a script or executable is present before running it")
                    item("Verifying a file or directory is not deleted or moved during execution")
                }
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    "path",
                    markdown {
                        +"The absolute file system path to check for existence."
                        +"Must be a complete path including filename if checking a file."
                        +"Examples: '/home/user/document.txt', '/usr/local/bin'"
                    },
                    type = ToolParameterType.String
                )
            )
        )
    }

    /**
     * Makes no existence check of its own: the nullability of the entry returned by
     * `FileSystemEntry.of` is the only existence signal passed to `Result`.
     */
    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)
        val entry = FileSystemEntry.of(path, fs)

        return Result(entry = entry)
    }

    @Serializable
    public data class Args(
        val path: String,
    ) : ToolArgs

    @Serializable
    public data class Result(
        public val entry: FileSystemEntry?,
    ) : ToolResult.JSONSerializable<Result> {
        override val serializer: KSerializer<Result> get() = serializer()

        /**
         * Both default and plain string conversion produce Markdown, so XML appears only through
         * an explicit `toXML` call.
         */
        override fun toStringDefault(): String = toMarkdown()

        override fun toString(): String = toStringDefault()

        /**
         * A null entry yields a bare `does_not_exist` tag instead of entry details.
         */
        public fun toXML(): String = xml {
            if (entry != null) {
                entry(entry)
            } else {
                tag("does_not_exist")
            }
        }

        /**
         * A present entry prints "Exists" on its own line, then the entry's details. A null entry
         * prints one line with "not" in bold.
         */
        public fun toMarkdown(): String = markdown {
            if (entry != null) {
                +"Exists"
                newline()
                entry(entry)
            } else {
                line {
                    text("Does ")
                    bold("not")
                    text(" exist")
                }
            }
        }
    }
}

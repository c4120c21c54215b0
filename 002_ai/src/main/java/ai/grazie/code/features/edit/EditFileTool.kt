/*
 * Turns the agent's path and text pair into a FilePatch and applies it to the file's current text.
 * It writes the updated text back and reports a diff of before against after. The companion's
 * descriptor is what the model sees when choosing the tool.
 */
package ai.grazie.code.features.edit

import ai.grazie.code.features.diff.diff
import ai.grazie.code.features.diff.toUnifiedDiff
import ai.grazie.code.features.edit.patch.FilePatch
import ai.grazie.code.features.edit.patch.applier.FilePatchApplier
import ai.grazie.code.features.edit.patch.applier.FilePatchApplier.PatchApplyResult
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.fail
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.readText
import ai.solromex.rag.base.files.writeText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Edits a file by replacing its [Args.original] text with [Args.replacement] through [FilePatchApplier]
 * (exact match first, then tolerating case and whitespace). An empty original writes the whole file,
 * creating it if needed. The result shows the change as a unified diff.
 */
public class EditFileTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<EditFileTool.Args, EditFileTool.Result>() {
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Each instance shares the companion's descriptor, so the tool's name and parameters are
     * available without a file system.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    @Serializable
    public data class Args(val path: String, val original: String, val replacement: String) : ToolArgs

    @Serializable
    public data class Result(public val path: String, public val diff: String) : ToolResult.JSONSerializable<Result> {
        /**
         * Returns the generated Result serializer, used when the result is sent as JSON.
         */
        override val serializer: KSerializer<Result> get() = serializer()

        /**
         * The text form is a heading with the path, followed by the diff in a diff code block.
         * toString returns the same text.
         */
        override fun toStringDefault(): String = markdown {
            h2("Edited $path")
            codeblock(diff, "diff")
        }

        override fun toString(): String = toStringDefault()
    }

    override suspend fun execute(args: Args): Result {
        val path = fs.fromAbsolutePathString(args.path)
        val patch = FilePatch(args.original, args.replacement)
        // A missing file is read as empty only when patch.isRewrite holds, which lets an empty
        // original create it. Otherwise the call fails before anything is written.
        val content = if (fs.exists(path)) fs.readText(path) else if (patch.isRewrite) "" else fail("File does not exist: ${args.path}")
        return when (val result = FilePatchApplier.apply(content, patch)) {
            is PatchApplyResult.Success -> {
                // The file is written only on success. The diff is taken between the text that was
                // read and the text that was written.
                fs.writeText(path, result.updatedContent)
                Result(args.path, diff(content, result.updatedContent).toUnifiedDiff())
            }
            is PatchApplyResult.Failure -> fail(result.reason)
        }
    }

    public companion object {
        /**
         * These description and parameter texts are what the model reads. The three parameter
         * names must match the Args fields for its arguments to decode.
         */
        public val descriptor: ToolDescriptor = ToolDescriptor(
            name = "edit_file",
            description = text {
                +"Edits a file at an absolute path by replacing an exact piece of its text with new text."
                +"Give the smallest original text that identifies the place; an empty replacement deletes it."
                +"An empty original replaces the whole file content (or creates the file)."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor("path", text { +"The absolute path of the file to edit." }, ToolParameterType.String),
                ToolParameterDescriptor("original", text { +"The text to replace, as it stands in the file." }, ToolParameterType.String),
                ToolParameterDescriptor("replacement", text { +"The new text." }, ToolParameterType.String),
            ),
        )
    }
}

package ai.grazie.code.exec.tools

import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Represents a Kotlinx serializable terminal output tool result.
 * Contains a [content] along with [Kind] to inform a language model about the data it receives.
 *
 * @property result Result of the command execution.
 * @property content String output of the tool execution.
 * @property kind Output data [Kind] which hints the language model about the execution result nature.
 */
@Serializable
public data class ExecuteToolResult(
    public val result: TerminalExecutionProvider.ExecutionResult,
    public val content: String,
    public val kind: Kind
) : ToolResult, ToolResult.JSONSerializable<ExecuteToolResult> {

    /**
     * Only DIRECT returns content unchanged; the other kinds wrap it in a notice so the model
     * knows it is not seeing the full output.
     */
    public fun toMarkdown(): String {
        return when (kind) {
            Kind.DIRECT -> content
            Kind.SUMMARISED -> markdown {
                h2("COMMAND OUTPUT NOTICE")
                +"This command produced a large output that exceeded processing limits."
                +"A summary of the output is provided below."
                h2("OUTPUT SUMMARY")
                // Content goes in a code block so its text is kept apart from the notice wording.
                codeblock(content)
            }

            // Unlike SUMMARISED, this notice warns that a middle portion is missing entirely, not
            // just condensed.
            Kind.TRUNCATED -> markdown {
                h2("COMMAND OUTPUT NOTICE")
                +"This command produced a large output that exceeded processing limits."
                +"The middle portion has been truncated, and the beginning and ending sections have been summarized together."
                +"Note: This is not the full command output summary but a truncated version with a significant portion omitted."
                h2("OUTPUT SUMMARY")
                codeblock(content)
            }
        }
    }

    /**
     * Describes the [ExecuteToolResult] [content] nature.
     */
    @Serializable
    public enum class Kind {
        /**
         * Text message for the model.
         */
        DIRECT,

        /**
         * Summarised text for the model.
         */
        SUMMARISED,


        /**
         * Truncated text for the model, with the beginning and ending summarised.
         */
        TRUNCATED
    }

    override val serializer: KSerializer<ai.grazie.code.exec.tools.ExecuteToolResult>
        get() = serializer()

    override fun toStringDefault(): String = toMarkdown()

    /**
     * Routed through toStringDefault so string conversion yields the same markdown the model
     * receives.
     */
    override fun toString(): String = toStringDefault()
}

/*
 * Provides a "think" tool that does no work: the model passes its reasoning as the thought
 * argument, and execute always returns empty text. Because ThinkTool is an object, one instance
 * and one descriptor are shared by every caller. The markdown description tells the model how to
 * use the scratchpad. It closes by asking the model to list three candidate next tools and choose
 * one.
 */
package ai.grazie.code.agents.micro.tool

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

object ThinkTool : Tool<ThinkTool.Args, ToolResult.Text>() {
    /**
     * Holds only the thought text; execute never reads it.
     */
    @Serializable
    data class Args(val thought: String) : ToolArgs

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Its single required parameter, "thought", matches the Args property name, so decoding
     * through argsSerializer lines up with what the model sends.
     */
    override val descriptor: ToolDescriptor = ToolDescriptor(
        name = "think",
        description = markdown {
            +"This is a think tool - your scratchpad for anything!"
            newline()
            +"It will allow you to:"
            bulleted {
                item("collect your thoughts")
                item("validate that tool outputs align with your expectations")
                item("reason about next steps")
                item("reflect on whether you are still moving in the right direction")
                item("make notes about valuable insights you had")
                item("and many more...")
            }
            // Separates the bulleted list from the closing instructions about choosing the next
            // tool.
            newline()
            +"Always end your thoughts by writing down three options of tools you could call next."
            +"And which one you think is the better option and why."
        },
        requiredParameters = listOf(
            ToolParameterDescriptor(
                name = "thought",
                description = text {
                    +"A string with your thoughts."
                },
                type = ToolParameterType.String
            )
        )
    )

    // The thought lives in the call arguments; the tool itself produces no output.
    override suspend fun execute(args: Args): ToolResult.Text = ToolResult.Text("")
}

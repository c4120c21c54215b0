package ai.grazie.code.prompt.agents

import ai.solromex.prompt.markdown.MarkdownContentBuilder

/**
 * A worked example of an agent run for a prompt: the [task], the [steps] taken, the [reasoning]
 * behind the run and its [output].
 */
data class AgentTrajectory(
    val task: String,
    val steps: List<ToolStep>,
    val reasoning: String,
    val output: String,
) {
    /** One tool call of the run: the [tool] called with [input], why, and what it gave. */
    data class ToolStep(
        val tool: String,
        val input: String,
        val reasoning: String,
        val output: String,
    )
}

/** Writes [example] as a markdown example: task, numbered tool steps, reasoning and output. */
fun MarkdownContentBuilder.trajectory(example: AgentTrajectory) {
    h3("Example")
    +"Task:"
    blockquote(example.task)
    numbered {
        for (step in example.steps) {
            // One list item holds three lines: the reasoning, the call, then its result.
            item("${step.reasoning}\nTool: ${step.tool}(${step.input})\nResult: ${step.output}")
        }
    }
    +"Reasoning: ${example.reasoning}"
    +"Output: ${example.output}"
    // The trailing newline separates consecutive examples.
    newline()
}

/*
 * Defines a planning tool named "report_plan" whose arguments carry a whole plan: a one-sentence
 * task summary, an ordered list of steps with completion flags, and the next step to take. The
 * descriptor tells the model what JSON to send, argsSerializer decodes that JSON into Args, and
 * Args exposes the plan through the Plan and PlanStep interfaces and can render it as markdown.
 * Running the tool returns an empty text result whatever plan it receives.
 */
package ai.jetbrains.code.agents.micro.planning

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.Serializable

object ReportPlanTool : Tool<ReportPlanTool.Args, ToolResult.Text>() {
    /**
     * The descriptor lists only "id" and "description" as required, and "done" defaults to false
     * here. An argument object that leaves out "done" decodes with it read as false.
     */
    @Serializable
    data class ReportPlanStep(
        override val id: String,
        override val description: String,
        override val done: Boolean = false,
    ) : PlanStep

    /**
     * Property names are snake_case so that the serializer's field names match the parameter names
     * declared in the descriptor; renaming one without the other breaks decoding of tool calls.
     */
    @Serializable
    data class Args(
        val general_task_description: String,
        val steps: List<ReportPlanStep>,
        val next_step: String,
    ) : Plan {
        /**
         * Maps the snake_case fields onto the camelCase members that Plan requires, so code
         * working with Plan never sees the wire names.
         */
        override val generalTaskDescription: String
            get() = general_task_description

        /**
         * This holds whatever string the model sent, which the descriptor asks to be a step id,
         * not a step object or its description.
         */
        override val nextStep: String
            get() = next_step

        /**
         * Renders the plan as a bold Task line, one bullet per step in list order, and a bold Next
         * step line. For example, steps "Set up" (done) and "Write tests" (not done) with
         * next_step "step2" give bullets "Set up ✔" and "Write tests", then "Next step: step2".
         */
        fun markdown() = markdown {
            line {
                bold("Task")
                text(": ")
                text(general_task_description)
            }
            bulleted {
                for (step in steps) {
                    // Only the description is printed and the step id is left out, so the
                    // next_step id in the last line has to be matched to a bullet by hand.
                    item {
                        +(step.description + if (step.done) " ✔" else "")
                    }
                }

            }
            line {
                bold("Next step")
                text(": ")
                text(next_step)
            }
        }
    }

    /**
     * The seven-step cap, unique ids and next_step naming an existing step are asked of the model
     * only through this text; Args accepts any list length and any strings.
     */
    override val descriptor: ToolDescriptor = ToolDescriptor(
        "report_plan",
        markdown {
            + "Reports an execution plan that the agent has devised to solve a given task. This tool is used to document and track the strategy for completing complex tasks."
            + "\n\nThis tool should be used when:"
            + "\n- A new plan has been created for solving a task"
            + "\n- The progress of an existing plan needs to be updated"
            + "\n- A plan needs to be reviewed or communicated"
            + "\n\nThe tool will not:"
            + "\n- Execute any of the planned steps"
            + "\n- Modify the plan structure"
            + "\n- Validate the feasibility of steps"
        },
        listOf(
            ToolParameterDescriptor(
                "general_task_description",
                """A clear, concise summary of the overall task being planned. 
                        Must be expressed as a single sentence that captures the main goal.
                        Example: "Refactor the authentication module to use OAuth 2.0 protocol."""",
                ToolParameterType.String
            ),
            ToolParameterDescriptor(
                "steps",
                """An ordered list of steps that comprise the execution plan.
                        Each step represents a discrete action or milestone.
                        Maximum of 7 steps allowed to ensure plan remains focused and manageable.
                        Steps should be concrete, actionable, and independently verifiable.""",
                ToolParameterType.List(
                    ToolParameterType.Object(
                        listOf(
                            ToolParameterDescriptor(
                                "id",
                                """Unique identifier for the step. 
                                        Use a consistent format like 'step1', 'step2' or meaningful identifiers like 'setup_oauth', 'update_config'.
                                        Must be unique within the plan.""",
                                ToolParameterType.String
                            ),
                            ToolParameterDescriptor(
                                "description",
                                """Clear description of what needs to be done in this step.
                                        Must be a single, specific sentence describing an actionable task.
                                        Example: "Update the authentication controller to handle OAuth 2.0 token validation."""",
                                ToolParameterType.String
                            ),
                            ToolParameterDescriptor(
                                "done",
                                """Boolean flag indicating step completion status.
                                        Set to true only when the step has been fully completed and verified.
                                        Default value is false for new steps.""",
                                ToolParameterType.Boolean
                            )
                        ),
                        listOf("id", "description")
                    )
                ),
            ),
            ToolParameterDescriptor(
                "next_step",
                """Identifies the immediate next action to be taken in the plan execution.
                        Must reference an existing step ID from the plan.
                        Should be the first incomplete step in the logical sequence.
                        Example: "step2" or "update_config"""",
                ToolParameterType.String
            )
        )
    )

    /**
     * Binds decoding of tool-call arguments to Args, so any parameter added to the descriptor
     * needs a matching field there.
     */
    override val argsSerializer = Args.serializer()

    override suspend fun execute(
        args: Args,
    ): ToolResult.Text {
        return ToolResult.Text("")
    }
}

package ai.jetbrains.code.agents.micro.planning

import ai.solromex.agents.core.tools.ToolArgs

/** A plan for a task, as the model reports it through a tool: the task and the step to take next. */
interface Plan : ToolArgs {
    val generalTaskDescription: String
    /**
     * A single step; this interface holds no list of [PlanStep]s.
     */
    val nextStep: String
}

/** One step of a [Plan]. */
interface PlanStep {
    val id: String
    val description: String
    val done: Boolean
}

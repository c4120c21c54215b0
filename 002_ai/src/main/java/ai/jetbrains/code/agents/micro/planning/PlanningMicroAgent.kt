/*
 * Runs a planning agent on a large model whose only tool is ReportPlanTool, and returns the last
 * plan the model reported through that tool. The private constructor receives the list that the
 * tool-call-completed handler fills, so the handler passed to the superclass and execute share one
 * list. The public constructor supplies a new empty list. Each execute call clears the list,
 * renders the context and the task as markdown, runs the agent and then reads the list.
 */
package ai.jetbrains.code.agents.micro.planning

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.toMarkdown
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

/**
 * Plans a development task before it is carried out: the model reports its plan with
 * [ReportPlanTool], and the last plan reported is the result.
 */
class PlanningMicroAgent private constructor(
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile,
    private val reported: MutableList<Plan>,
) : MicroReactAgent(
    "planning",
    {
        /**
         * The caller's handlers are added to the config before the plan recorder.
         */
        handler()
        /**
         * Records the arguments of each completed ReportPlanTool call. Arguments of any other tool
         * fail the as? cast and are skipped.
         */
        onToolCallCompleted { call -> (call.toolArgs as? ReportPlanTool.Args)?.let { reported.add(it) } }
    },
    executor,
    agentLLMProfile,
) {
    // Starts with an empty list, so the plans recorded belong to this instance only.
    constructor(handler: EventHandlerConfig.() -> Unit, executor: PromptExecutor, agentLLMProfile: AgentLLMProfile) :
        this(handler, executor, agentLLMProfile, mutableListOf())

    override val tools: ToolRegistry = ToolRegistry { tool(ReportPlanTool) }

    override val modelSize: LLMSize
        get() = LLMSize.Large

    override val prompt: Prompt = prompt("code-engine-planning-agent") {
        system {
            markdown {
                +"You are a senior software engineer who plans how to carry out a development task in a codebase."
                +"Make a plan of at most 7 concrete steps and report it with the ${ReportPlanTool.name} tool, then answer with a one-line summary of it."
            }
        }
    }

    /** Plans [query] with the given [context]; null when no plan was reported. */
    suspend fun execute(query: String, context: List<WrenchAgentContextElement>): Plan? {
        // Drops plans from an earlier run, so a run that reports none returns null instead of an
        // old plan.
        reported.clear()
        val contextText = context.toMarkdown()
        execute { agent ->
            agent.run(markdown {
                +contextText
                h2("TASK")
                +query
            })
        }
        // When several plans were reported, only the last one counts. When none was reported, the
        // result is null.
        return reported.lastOrNull()
    }
}

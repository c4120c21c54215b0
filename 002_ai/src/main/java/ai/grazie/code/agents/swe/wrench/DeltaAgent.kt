/*
 * DeltaAgent is a ReAct coding agent that changes a codebase through file, shell, search and
 * planning tools, all built over the same file system provider. The constructor creates the tools
 * and registers them, and the ReAct config sets history compression and two prefill steps. The
 * system prompt names the tools it refers to, so the prompt text follows their registered names.
 * The execute method runs a planning pass first when no prior history is given, then hands control
 * to the inherited loop and returns its text result.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.prefill.model.prefill
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgentTool
import ai.grazie.code.agents.micro.tool.ThinkTool
import ai.grazie.code.agents.micro.utils.CODE_AGENT_COMPRESSION
import ai.grazie.code.agents.micro.utils.CODE_AGENT_TOO_BIG
import ai.grazie.code.agents.micro.utils.getToolRegistry
import ai.grazie.code.exec.tools.ExecuteInShellTool
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.features.edit.EditFileTool
import ai.grazie.code.files.tool.read.ListFolderTool
import ai.grazie.code.files.tool.read.ReadFilesTool
import ai.grazie.code.files.tool.write.CreateFolderTool
import ai.grazie.code.files.tool.write.DeleteTool
import ai.grazie.code.files.tool.write.MoveTool
import ai.jetbrains.code.agents.micro.planning.PlanningMicroAgent
import ai.jetbrains.code.agents.micro.planning.ReportPlanTool
import ai.jetbrains.code.prompt.concepts.time.prompt.date
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Path is generic, so the agent works with whatever path type the file system provider and command
 * feature share. A non-null history replaces the built system prompt and also makes execute skip
 * the planning pass.
 */
class DeltaAgent<Path>(
    val root: Path,
    searchAgent: WebSearchMicroAgent?,
    findAgent: FindMicroAgent<Path>,
    private val exec: ExecuteCommandFeature<Path>,
    internal val fs: FileSystemProvider.ReadWrite<Path>,
    handler: (EventHandlerConfig) -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
    val history: Prompt? = null,
    customTools: List<Tool<*, *>> = emptyList()
) : MicroReactAgent("wrench", handler, executor, agentLLMProfile) {

    companion object {
        /**
         * Identifier of the prompt built when no history is passed in.
         */
        const val PROMPT_ID: String = "code-engine-delta"
    }

    /**
     * These tools are internal rather than private, so code in the same module that holds this
     * agent can read them, such as the closures that receive this@DeltaAgent.
     */
    internal val list = ListFolderTool(fs)
    internal val read = ReadFilesTool(fs)

    /**
     * The shell tool gets the Medium model from the profile, while the agent's own reasoning uses
     * the Large size set below.
     */
    private val run = ExecuteInShellTool(exec, executor, fs, agentLLMProfile.getLLM(LLMSize.Medium))
    private val edit = EditFileTool(fs)
    internal val find = FindMicroAgentTool(findAgent, fs)
    /**
     * This is an object reference, not a new instance; the prompt uses its name several times.
     */
    private val plan = ReportPlanTool
    private val createFolder = CreateFolderTool(fs)
    private val deleteFile = DeleteTool(fs)
    private val moveFile = MoveTool(fs)

    // The web search tool is only registered when a search agent is provided
    override val tools = getToolRegistry(
        listOfNotNull(
            list, read, plan, run, ThinkTool, find, createFolder, deleteFile, moveFile, edit,
            searchAgent?.let { WebSearchMicroAgentTool(it) }
        ),
        customTools
    )

    /**
     * The getter always returns Large and ignores the profile.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Large

    /**
     * This is the upper bound on ReAct loop iterations for one run.
     */
    override val maxAgentIterations = 500

    /**
     * The history thresholds control when the transcript is compressed. The first prefill lambda
     * builds its closure from this agent, the query, the executor and the profile. The second
     * closure takes no arguments.
     */
    override val react = ReActStrategy.Config(
        ReActStrategy.Config.History(
            CODE_AGENT_COMPRESSION,
            CODE_AGENT_TOO_BIG,
        ),
        ReActStrategy.Config.Prefill(
            { environment, prompt, query ->
                prefill(
                    environment,
                    prompt,
                    DeltaAgentReactClosure1x1(this@DeltaAgent, query, executor, agentLLMProfile)
                )
            },
            DeltaAgentReactClosure2()
        )
    )

    /**
     * Property initializers run in declaration order. This builder reads plan, find, run and edit,
     * so it must stay below those fields or it would see uninitialized values. If history is
     * non-null, that prompt is used as it is and nothing below is evaluated.
     */
    override val prompt = history ?: prompt(PROMPT_ID) {
        system {
            markdown {
                +"You are a highly skilled programmer tasked with updating the provided codebase according to the given task."
                +"Your goal is to deliver production-ready code changes that integrate seamlessly with the existing codebase and solve given task."

                +"Today is ${date()}."
                // The shell line is added only when the command feature reports a shell, so a null
                // shell never shows up as text in the prompt.
                if (exec.shell != null) {
                    +"Your default shell is ${exec.shell}."
                }

                h2("CORE PRINCIPLES")
                +"These principles ensure code quality and maintainability:"
                bulleted {
                    item("Make targeted changes that directly address the task requirements - this maintains code stability and reduces regression risk")
                    item("Preserve existing code style, patterns, and architecture - this ensures consistency across the codebase")
                    item("Use existing project conventions and dependencies - this maintains architectural coherence")
                    item("Ensure minimal possible changes done - that guarantees minimal impact on existing functionality")
                    item("Do not overthink or over-optimize, instead do only what is necessary - that ensures fastest feedback cycle with user")
                }

                h2("WORKFLOW")
                +"Follow this systematic approach for reliable results:"
                numbered {
                    // The tool name is interpolated instead of written out, so the instruction
                    // stays correct if the planning tool's name changes.
                    item("Always start with a plan of how you will approach the task, report the plan using the ${plan.name} tool. You can update the plan later if needed.")
                    item("Explore relevant files to understand current implementation patterns and dependencies")
                    item("Implement changes incrementally, building upon existing foundations")
                }

                h2("WORKING WITH THE PLAN")
                +"You have to report your progress to your supervisor. Do do this:"
                bulleted {
                    // This seven-step limit is only text for the model; nothing in this class
                    // enforces it.
                    item("The plan should contain maximum 7 steps.")
                    item("After you complete a step in a plan, use ${plan.name} tool to update statuses of completed steps.")
                    item("If you find and error or inconsistency in a plan, update is using ${plan.name} tool.")
                    item("If you receive any new instructions, ALWAYS start with updating the plan using ${plan.name} tool.")
                }

                h2("TOOL USAGE GUIDELINES")
                +"Efficient tool usage accelerates development and ensures thoroughness:"
                bulleted {
                    // The find, run and edit names come from the tool instances that are also
                    // registered above, so each name in the prompt matches a callable tool.
                    item("Use the ${find.name} tool to locate relevant code patterns and understand existing implementations before making changes")
                    item("Execute commands with ${run.name} to validate changes and ensure they integrate properly with the project")
                    item("Use ${edit.name} to make targeted changes to existing code, ensure to generate minimal replacements whenever possible")
                }

                +"For maximum efficiency, whenever you need to perform multiple independent operations, invoke all relevant tools simultaneously rather than sequentially"

                h2("RESPONSE FORMAT")
                +"Structure your responses for maximum clarity and actionability:"
                bulleted {
                    item("Describe what was changed and the reasoning behind each decision with specific context")
                    item("Highlight key implementation details and architectural considerations")
                    item("Note any potential impacts, dependencies, or follow-up considerations")
                    item("Mention any testing performed or recommended next steps")
                    item("Provide concrete examples and specific technical details rather than general statements")
                    item("Focus on the 'why' behind changes, not just the 'what' - explain the motivation and benefits")
                }
            }
        }
    }

    /**
     * With the default empty context, the agent relies only on the query and the prompt.
     */
    suspend fun execute(query: String, context: List<WrenchAgentContextElement> = emptyList()): String {
        // Planning runs only for a fresh conversation; when history is supplied, the plan is taken
        // to exist already. The planner's return value is not used here.
        if (history == null) {
            PlanningMicroAgent(handler, executor, agentLLMProfile).execute(query, context)
        }

        // If the inherited execute yields null, this returns a fixed failure message, so callers
        // always get a non-null string.
        return execute(DeltaAgentExecuteClosure2(context, query, this)) ?: "Failed to develop code"
    }
}

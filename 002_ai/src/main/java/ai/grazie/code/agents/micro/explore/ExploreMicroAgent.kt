/*
 * Sets up a small-model explore agent that runs the shared ReAct runtime over a repository, with
 * only folder-listing and file-reading tools. Before the loop, the prefill hook passes the
 * environment and prompt to prefill, together with an ExploreReactListing built from this agent.
 * That lets prefill work reuse the same root, fs and tool instances. The system prompt fixes the
 * exploration steps, the principles and six output sections. execute sends a user message naming
 * the absolute root path and returns a failure text when the base execute yields null.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.prefill.model.prefill
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.files.tool.read.ListFolderTool
import ai.grazie.code.files.tool.read.ReadFilesTool
import ai.jetbrains.code.prompt.concepts.time.prompt.date
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Model-backed explore agent for repository discovery.
 *
 * The agent runs a prefill step before a ReAct loop with list/read tools and
 * summarizes the project structure and intent.
 *
 * @property root Repo root path reported to the model.
 * @property fs Read-only filesystem abstraction for tool access.
 * @param handler Event handler configuration registered by the host.
 * @param executor The model executor.
 * @param agentLLMProfile LLM profile used by the underlying ReAct runtime.
 */
public class ExploreMicroAgent<Path : Any>(
    internal val root: Path,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile
) : MicroReactAgent(
    name = "explore",
    handler = handler,
    executor = executor,
    agentLLMProfile = agentLLMProfile
) {

    /**
     * A computed getter with no stored field, so every read returns Small.
     */
    override val modelSize: LLMSize get() = LLMSize.Small

    /**
     * Kept as a field as well as registered, so code holding the agent can call this same
     * instance; it lists only what the read-only fs exposes.
     */
    internal val list = ListFolderTool(fs)

    /**
     * The prefill closures in this package call agent.read directly, so this field must stay
     * reachable from them.
     */
    internal val read = ReadFilesTool(fs)

    /**
     * The registry holds just list and read; with(FileSystemReadTools) brings that object's
     * members into scope for the tool(...) calls.
     */
    override val tools: ToolRegistry = ToolRegistry {
        with(FileSystemReadTools) {
            tool(list)
            tool(read)
        }
    }

    /**
     * The prefill lambda ignores its third String argument, and the labelled this ties the listing
     * to this agent instance.
     */
    override val react: ReActStrategy.Config = ReActStrategy.Config(
        prefill = ReActStrategy.Config.Prefill({ environment: AIAgentEnvironment, prompt: Prompt, _: String ->
            prefill(environment, prompt, ExploreReactListing(this@ExploreMicroAgent))
        })
    )

    /**
     * The builder runs when this property is initialized, so date() fills in the date at
     * construction time, not at each execute.
     */
    override val prompt: Prompt = prompt("code-engine-explore-agent") {
        system {
            markdown {
                +"You are a repository exploration assistant that analyzes codebases and provides concise, structured summaries."
                +"Based on the provided query and your exploration of the repository, you will generate a comprehensive overview of the project."
                +"Today is ${date()}"

                +"For maximum effectiveness utilize parallel tool calling whenever possible"
                // Separates the general instructions from the headed sections that follow.
                newline()

                +"The phases of the development workflow are outlined below:"
                // These items are listed in workflow order, starting with README, build and
                // configuration files.
                h2("EXPLORATION PROCESS")
                bulleted {
                    item("Examine key files like README.md, build files, and configuration files first")
                    item("Identify the project's main purpose and target audience")
                    item("Map out the major modules and their relationships")
                    item("Determine how the project is built, tested, and linted, provide actionable commands to do it")
                    item("Identify major versions of dependencies, libraries and frameworks used in the project")
                    item("Identify coding conventions and practices used in the project")
                }

                // These principles steer the content toward facts taken from the code and docs
                // rather than guesses.
                h2("KEY PRINCIPLES")
                bulleted {
                    item("Provide factual information based on actual code and documentation")
                    item("Organize information in a structured, easy-to-understand format")
                    item("Highlight unique or notable aspects of the project")
                    item("Include technical details that would be relevant to developers")
                }
                br()

                // The numbered list makes the model emit exactly these six sections, in this
                // order.
                h2("STRUCTURED OUTPUT")
                +"Your summary should include the following sections:"
                numbered {
                    item("**Project Overview**: Brief description of what the project is and does")
                    item("**Target Audience**: Who the project is intended for")
                    item("**Major Modules**: Key components and their relationships")
                    item("**Build System**: How the project is built, tested and deployed")
                    item("**Development Practices**: Testing, linting, and coding conventions")
                    item("**Notable Features**: Any unique or interesting aspects of the project")
                }
            }
        }
    }

    /**
     * Run the explore agent and return a concise markdown summary.
     *
     * @return The model response string or a fallback message when no response is produced.
     */
    public suspend fun execute(): String =
        execute {
            // Gives the absolute path so the model can name real locations; if the block produces
            // no response, the Elvis fallback makes the result always a String.
            it.run(markdown {
                +"Provide a concise but comprehensive summary of the repository, focusing on its structure, purpose, and development practices."
                +"Your project is located at ${fs.toAbsolutePathString(root)}"
            })
        } ?: "Repository exploration failed."
}

package ai.grazie.code.agents.micro.context

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * A specialized agent for managing and extracting project-specific context.
 *
 * The `ProjectContextMicroAgent` agent provides an interface for working with
 * the current project's specific context, allowing functionalities like file system access,
 * searching, contextual querying, and tool execution. It extends the `MicroReactAgent` and
 * implements the `ContextMicroAgent` interface to provide enriched project context management.
 *
 * @param Path The type of paths in the provided file system.
 * @constructor Creates an instance of `ProjectContextMicroAgent`.
 * @property find The micro agent responsible for identifying code elements.
 * @property fs The file system provider used for file operations.
 * @param handler Configures the event handler of the agent.
 * @property executor The executor responsible for processing Prompts.
 * @property agentLLMProfile The profile of the language model used by the agent.
 */
public class ProjectContextMicroAgent<Path>(
    private val find: FindMicroAgent<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,

    handler: (EventHandlerConfig.() -> Unit),
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
) : MicroReactAgent("agent-project-context", handler, executor, agentLLMProfile),
    ContextMicroAgent {
    /**
     * This id is separate from the agent name passed to the base class, and the two are not
     * interchangeable.
     */
    override val contextAgentId: String = "project_context"
    /**
     * Other agents read this description when deciding whether to delegate here, so it spells out
     * what the query must contain.
     */
    override val description: String = markdown {
        +"Retrieves factual data from the current project utilizing:"
        bulleted {
            item("File system tools, such as reading files and listing directories")
            item("Structure search tools, such as searching via globs through the project folders")
            item("Text search tools, such as regex-based searches for code elements and content")
        }
        br()
        +"Requires query to be provided in natural language and outline:"
        bulleted {
            item("Specifics on what to search for in terms of folders, types of elements or overall semantic information about the project")
            item("Expectations on how the results should be structured and presented")
        }
    }
    /**
     * The agent can only search through the find micro agent and read or list files; it has no
     * tools that change the file system.
     */
    override val tools: ToolRegistry = ToolRegistry {
        // Register the find tool
        tool(FindMicroAgentTool(find, fs))

        // Register file system read tools
        with(FileSystemReadTools) { read(fs) }
        // Reading and listing share the same read-only provider as the find tool, so every tool
        // works against one file system.
        with(FileSystemReadTools) { list(fs) }
    }

    /**
     * This is a getter, so the size is read fresh on each access, and it is always Large.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Large

    /**
     * The system prompt is built once per instance and reused for every query; only the user
     * message changes between calls.
     */
    override val prompt: Prompt = prompt("code-engine-context-agent") {
        system {
            markdown {
                +"You are an assistant specialized in repository analysis. Your task is to provide precise, evidence-backed details based on repository data."
                newline()

                h2("WORKFLOW")
                bulleted {
                    item("Exploration: Map the repository using file reading and directory listing tools.")
                    item("Analysis: Decompose the query and validate against file structure and content.")
                    item("Iteration: Refine your data retrieval with additional searches if necessary.")
                    item("Synthesis: Compile a response with specific file paths, code excerpts, and necessary details.")
                }
                newline()

                h2("OUTPUT FORMAT")
                bulleted {
                    item("Clearly state the query being answered.")
                    item("Provide factual details including file locations, directory paths, and code snippets.")
                    item("Include contextual notes where appropriate.")
                }
                newline()

                h2("KEY PRINCIPLES")
                bulleted {
                    item("Accuracy \u2013 Ensure every detail is validated with clear evidence from the repository.")
                    item("Clarity \u2013 Use direct language and structured formatting.")
                    item("Detail \u2013 Provide all necessary specifics to fully answer the query.")
                }
                newline()
            }
        }
    }

    override suspend fun execute(query: String): String {
        // If the base execution yields null, the caller gets a fixed failure message instead, so
        // this method never returns null.
        return super.execute { agent ->
            agent.run(
                markdown {
                    +"Your task is to provide specific details for the following query based on repository data."
                    newline()

                    +"Query:"
                    // The query is set apart in a blockquote so the model can tell the caller's
                    // text from the surrounding instructions.
                    blockquote(query)
                    newline()

                    +"Remember to focus on providing factual information directly addressing the query, without reworking the query or providing suggestions."
                    newline()
                }
            )
        } ?: "Failed to provide details for query"
    }
}

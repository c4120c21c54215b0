/*
 * Asks a medium-size model to pick, from a software development task, at most five words likely to
 * be code entities, and returns them as one space-separated line. The system prompt is built once
 * at construction. The tool registry is empty, so the model answers directly. execute wraps the
 * query in markdown and runs it through the lambda-taking execute call, substituting a fixed
 * failure text when that call yields null. Implementing ContextMicroAgent exposes contextAgentId
 * and description, which ContextMicroAgentTool uses to offer this agent as a tool.
 */
package ai.grazie.code.agents.micro.context

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

/**
 * Extracts the words of a query that are most likely to be code entities
 */
internal class CodeEntitiesExtractorMicroAgent(
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile,
) : MicroReactAgent(
    SERVICE_NAME,
    handler,
    executor,
    agentLLMProfile
), ContextMicroAgent {

    /**
     * The getter builds a new, empty registry on every read, so the model has no tools to call.
     */
    override val tools: ToolRegistry
        get() = ToolRegistry {
        }

    override val modelSize: LLMSize
        get() = LLMSize.Medium

    /**
     * With SERVICE_NAME inlined, the prompt id becomes
     * "code-engine-agent-code-entities-extractor-agent".
     */
    override val prompt: Prompt = prompt("code-engine-$SERVICE_NAME-agent") {
        system {
            markdown {
                +"You are a highly intelligent and accurate code entities recognition system."
                +"You are working on a software project. You are given a software development task."
                +"Your task is to identify a few (no more than five) most likely words that could be code entities."
                newline()

                h2("INSTRUCTIONS")
                bulleted {
                    item("Identify all words that could potentially refer to code entities (files, modules, classes, functions, etc.) in the task.")
                    item("Rank these words by likelihood of being a code entity relevant to the task and choose at most five of them.")
                    item("If no words meet the criteria for being a potential definition, your response must be empty.")
                    // The cap of five is stated here and in two earlier lines, so changing the
                    // limit means editing all three.
                    item("Provide AT MOST 5 words separated by space. Only include words that have a reasonable chance of being code entities related to the task.")
                }
                newline()

                h2("OUTPUT FORMAT")
                bulleted {
                    item("One line of words separated by space, e.g. 'connectToServer HttpClient database'")
                }
                newline()
            }
        }
    }

    /**
     * ContextMicroAgentTool prefixes this with "agent_", giving the tool name
     * "agent_code_entities_extractor".
     */
    override val contextAgentId: String = "code_entities_extractor"

    override val description: String =
        markdown {
            +"Retrieves code entities from a given query"
        }

    companion object {
        private const val SERVICE_NAME = "agent-code-entities-extractor"
    }

    /**
     * Execute microservice
     */
    override suspend fun execute(query: String): String {
        // A null result becomes the fixed message below, so callers always get a String and can
        // only spot failure by its text.
        return execute {
            it.run(
                markdown {
                    +"Query:"
                    // The raw query sits in a block quote after a "Query:" label, set apart from
                    // the surrounding markdown.
                    blockquote(query)
                    newline()
                }
            )
        } ?: "Failed to provide details for query"
    }
}

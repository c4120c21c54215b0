package ai.grazie.code.agents.micro.context

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgentTool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

/**
 * WebContextMicroAgent
 *
 * A specialized micro agent that retrieves factual information from the internet
 * by utilizing web search tools. It produces detailed results based on a
 * natural language query, ensuring data accuracy and clarity.
 *
 * Key Features:
 * - Identification: Provides its identity details as "agent-web-context".
 * - Description: Clear instructions for handling input queries, requesting specific details,
 *   and structuring outputs to foster precision.
 * - Tools: Utilizes a web search agent as its core tool for retrieving data.
 * - Prompt System: Includes a system prompt that emphasizes workflow, output structures,
 *   and validation principles for delivering accurate results.
 * - Execution Logic: Runs the query through the agent and returns its answer, or a
 *   fallback message when no answer is produced.
 *
 * @constructor Initializes the agent with its dependencies and configuration.
 */
class WebContextMicroAgent(
    private val search: WebSearchMicroAgent,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile
) : MicroReactAgent("agent-web-context", handler, executor, agentLLMProfile), ContextMicroAgent {
    /**
     * This id is separate from the "agent-web-context" name passed to the base class.
     */
    override val contextAgentId: String = "web_context"

    /**
     * Other agents read this text to decide how to phrase requests, which is why it asks callers
     * to state search targets and the expected result shape.
     */
    override val description: String = markdown {
        +"Retrieves factual data from the internet utilizing web search tools"
        br()
        +"Requires query to be provided in natural language and outline:"
        bulleted {
            item("Specifics on what to search for in terms of specific terms, elements, urls, and concepts")
            item("Expectations on how the results should be structured and presented")
        }
    }

    /**
     * The only tool is the web search agent, so every lookup this agent performs goes through the
     * WebSearchMicroAgent passed to the constructor.
     */
    override val tools: ToolRegistry = ToolRegistry {
        tool(WebSearchMicroAgentTool(search))
    }

    /**
     * The large model size is requested for every query, regardless of how simple it is.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Large

    override val prompt: Prompt = prompt("code-engine-web-context-agent") {
        system {
            text(ai.solromex.prompt.markdown.markdown {
                +"You are a web research assistant with a single goal: provide factual, validated and detailed answer for a natural language query using web search tools."
                newline()

                h2("WORKFLOW")
                bulleted {
                    item("Exploration: Find relevant web data and validate sources.")
                    item("Analysis: Decompose the query into key components, cross-reference data sources.")
                    // This step lets the model repeat searches until it judges the query answered;
                    // the prompt sets no upper bound on the number of iterations.
                    item("Iterate: If based on analysis you do not believe the query is answered, rework the search queries and iterate again.")
                    item("Synthesis: Present organized, evidence-backed details.")
                }
                newline()

                h2("OUTPUT FORMAT")
                bulleted {
                    item("Present specific details (facts, figures, links) that directly address the query.")
                    item("Add contextual notes where necessary.")
                }
                newline()

                h2("KEY PRINCIPLES")
                bulleted {
                    item("Accuracy – validate all data against credible sources.")
                    item("Clarity – use clear language and constructions.")
                    item("Detalization - ensure to provide all the necessary details to answer the request")
                }
                newline()
            })
        }
    }

    /**
     * Both a null result from the inner execute and an agent run that produces no answer map to
     * the fixed fallback string, so callers never receive null and can't tell a failure from an
     * answer by type alone.
     */
    override suspend fun execute(query: String): String {
        return execute { agent ->
            agent.run(markdown {
                +"Query:"
                blockquote(query)
                newline()
            })
        } ?: "Failed to provide details for query"
    }

}

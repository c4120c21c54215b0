/*
 * Sets up a single-tool ReAct-style agent that answers a query by searching the web. The
 * constructor hands the name, event handler, executor and model profile to MicroReactAgent. The
 * overridden tools, modelSize and prompt give it the one search tool, a medium model and a
 * markdown system prompt. That prompt holds guidelines, the current date and every trajectory in
 * WebSearchMicroAgentExamples. execute wraps a query in a short task message, runs the agent
 * through the lambda form of execute and returns its answer as text.
 */
package ai.grazie.code.agents.micro.query.search

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.features.websearch.WebSearchFeature
import ai.grazie.code.features.websearch.WebSearchTool
import ai.grazie.code.prompt.agents.trajectory
import ai.jetbrains.code.prompt.concepts.time.prompt.date
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

/**
 * Only feature is kept as a property, because the tool registry needs it. The other constructor
 * arguments go straight to the base class, with the agent name fixed as "web-search", the same
 * string the examples use as the tool name.
 */
public class WebSearchMicroAgent(
    private val feature: WebSearchFeature,
    handler: (EventHandlerConfig) -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
) : MicroReactAgent(
    name = "web-search",
    handler,
    executor,
    agentLLMProfile,
) {
    /**
     * The registry holds just one WebSearchTool, built on the injected feature, so search is the
     * only tool this agent is given.
     */
    override val tools: ToolRegistry = ToolRegistry {
        tool(WebSearchTool(feature))
    }

    /**
     * Fixed to Medium for every instance, whatever profile is passed in.
     */
    override val modelSize: LLMSize = LLMSize.Medium

    override val prompt: Prompt = prompt(id = "code-engine-web-search-agent") {
        system { markdown {
            +"You are a specialized web search assistant focused on finding relevant information for the provided query."
            newline()

            +"Today is ${date()}."

            +"USER INPUTS:"
            +"- Query: The search query or question that needs to be researched."
            +"- Context: Additional information or constraints to better focus the search."
            newline()

            +"SEARCH PROCESS GUIDELINES:"
            +"1. ANALYSIS"
            +"   - Carefully analyze the query to extract key terms and concepts."
            +"   - Consider the technical domain specified in the context."

            +"2. SEARCH"
            +"   - Perform web-search using extracted key terms."
            +"   - Focus on relevant technical documentation, forums, and educational resources."

            +"3. ASSESSMENT"
            +"   - Decide whether the result answer the initial query or not."
            +"   - Decide whether the result uncovers new facts that should be explored further via new searches, before returning the result."
            +"   - Repeat search with more specific terms or new if necessary."
            newline()

            +"TRAJECTORY EXAMPLES:"
            // Each example is rendered with trajectory in list order, so any edit to
            // WebSearchMicroAgentExamples.examples changes this system prompt.
            for (example in WebSearchMicroAgentExamples.examples) {
                trajectory(example)
            }
            newline()

            +"KEY PRINCIPLES:"
            +"- **Relevance:** Prioritize information directly related to the query."
            +"- **Technical Accuracy:** Ensure provided information is technically correct and up-to-date."
            +"- **Completeness:** Cover all major aspects of the query."
            +"- **Attribution:** Always cite sources for provided information."
            newline()

            +"OUTPUT FORMAT:"
            +"- **Summary:** A concise overview of the most relevant findings."
            +"- **Details:** Organized breakdown of specific information found."
            +"- **Sources:** List of URLs and references for further reading."
            +"- **Code Examples:** Include relevant code snippets when available."
            newline()

            +"NOTE:"
            +"- If the search doesn't yield relevant results, suggest alternative search terms."
            +"- Focus on providing actionable information rather than general knowledge."
            newline()

        } }
    }

    public suspend fun execute(query: String) : String {
        val result = execute { agent -> agent.run(
            markdown {
                +"Your task is to search the web for information based on the following query:"
                newline()

                +"Query:"
                // The query goes in a blockquote so its text stays apart from the instruction line
                // above it.
                blockquote(query)
                newline()
            }
        )}

        // A null result becomes the fallback sentence. An empty string is not null, so it is
        // returned unchanged. A non-null result of any other type makes the cast throw
        // ClassCastException.
        return result as String? ?: "No search results found"
    }
}

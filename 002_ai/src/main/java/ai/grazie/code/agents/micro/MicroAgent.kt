package ai.grazie.code.agents.micro

import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.structure.StructureFixingParser
import ai.solromex.prompt.structure.StructuredData
import ai.solromex.prompt.text.TextContentBuilder
import ai.solromex.prompt.text.text

/**
 * Lightweight agent that produces an [Output] from a message.
 */
interface MicroAgent<Output> {
    /**
     * Sends a message to this [MicroAgent] and awaits its response.
     */
    suspend fun send(message: TextContentBuilder.() -> Unit): Output? = execute { agent ->
        val input = text(message)
        // The run result is not returned here; each implementation of execute produces the Output.
        agent.run(input)
    }

    /**
     * Executes [body] with a configured [AIAgent] instance.
     *
     * **The method has a strict contract to return `null` in case of an error.**
     */
    suspend fun execute(body: suspend (AIAgent<String, String>) -> Unit): Output?

    interface Text : MicroAgent<String>

    /**
     * Runs the nested text agent, then parses its text reply into structured Output.
     */
    class Structured<Output, Schema : LLMParams.Schema>(
        private val nested: Text,
        private val executor: PromptExecutor,
        private val data: StructuredData<Output, Schema>,
        agentLLMProfile: AgentLLMProfile,
    ) : MicroAgent<Output> {
        // The structured model gets up to 2 retries to repair output that fails to parse.
        private val parser = StructureFixingParser(
            model = agentLLMProfile.structuredModel,
            retries = 2
        )

        override suspend fun execute(body: suspend (AIAgent<String, String>) -> Unit): Output? {
            // A null from the nested agent is passed on unparsed, which keeps the null-on-error
            // contract.
            val s = nested.execute(body) ?: return null
            return parser.parse(executor, data, s)
        }
    }
}

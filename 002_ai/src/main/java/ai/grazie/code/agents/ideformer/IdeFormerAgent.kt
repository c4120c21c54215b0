/*
 * Adapts the core agent to a remote service by routing its exchange through an IdeFormerClient.
 * init starts a session: it packs the strategy's name, the prompt and the agent config into an
 * initialize message and returns the client's reply, which may be null. Later messages pass
 * through sendToAgent unchanged, while tool results are packaged locally without a network call.
 */
package ai.grazie.code.agents.ideformer

import ai.grazie.code.agents.core.AIAgent
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.model.agent.AIAgentStrategy
import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToAgentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentContent
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.ToolResult
import ai.grazie.code.agents.ideformer.connection.IdeFormerClient
import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentInitializeMessageContent
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToAgentInitializeMessage
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToolResultToAgentContent

public class IdeFormerAgent<TStrategy: AIAgentStrategy<TConfig>, TConfig: IdeFormerAgentConfig>(
    strategy: TStrategy,
    agentConfig: TConfig,
    private val client: IdeFormerClient,
    toolRegistry: ToolRegistry,
    eventHandler: EventHandler
): AIAgent<TStrategy, TConfig>(strategy, toolRegistry, eventHandler, agentConfig) {
    /**
     * The config object itself goes into the message, so the client can fill in its connection and
     * auth settings before sending.
     */
    override suspend fun init(prompt: String): AgentToEnvironmentMessage? {
        return client.initializeAgent(
            IdeFormerEnvironmentToAgentInitializeMessage(
                IdeFormerEnvironmentInitializeMessageContent(
                    strategy.name,
                    prompt,
                    agentConfig
                )
            )
        )
    }

    override suspend fun toolResult(
        toolCallId: String?,
        toolName: String,
        agentId: String,
        message: String,
        result: ToolResult?
    ): EnvironmentToolResultToAgentContent? {
        // The call id may be null and is passed on as is.
        return IdeFormerEnvironmentToolResultToAgentContent(
            toolCallId,
            toolName,
            agentId,
            message
        )
    }

    override suspend fun sendToAgent(message: EnvironmentToAgentMessage): AgentToEnvironmentMessage? {
        return client.sendToAgent(message)
    }
}

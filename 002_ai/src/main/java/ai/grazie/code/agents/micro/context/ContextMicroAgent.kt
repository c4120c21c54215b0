package ai.grazie.code.agents.micro.context

/**
 * Implementations are exposed to other agents through ContextMicroAgentTool, which builds the tool
 * name from contextAgentId and uses description as the tool description.
 */
interface ContextMicroAgent {

    /**
     * Agent ID
     */
    val contextAgentId: String

    /**
     * Description of the agent
     */
    val description: String


    /**
     * Execute microservice
     */
    suspend fun execute(query: String): String
}

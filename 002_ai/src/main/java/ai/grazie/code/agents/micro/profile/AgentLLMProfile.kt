/*
 * Supplies a model for each LLMSize tier plus one separate structuredModel.
 */
package ai.grazie.code.agents.micro.profile

import ai.solromex.prompt.llm.LLModel

public interface AgentLLMProfile {
    public fun getLLM(size: LLMSize): LLModel
    public val structuredModel: LLModel
}

/*
 * Passes model calls to handlers. A write session fills the starting context before its executor
 * runs and the completed context afterwards, with the same prompt, model and tools.
 */
package ai.solromex.agents.core.feature.handler.llm

import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message

/** The run [runId] sends [prompt] to [model] with [tools]. */
public class LLMCallStartingContext(
    public val runId: String,
    public val prompt: Prompt,
    public val model: LLModel,
    public val tools: List<ToolDescriptor>,
)

/** [model] answered [prompt] with [responses]. */
public class LLMCallCompletedContext(
    public val runId: String,
    public val prompt: Prompt,
    public val model: LLModel,
    public val tools: List<ToolDescriptor>,
    public val responses: List<Message.Response>,
)

/** Handles [LLMCallStartingContext]. */
public interface LLMCallStartingHandler {
    /**
     * Tools is empty when whole-history compression asks the model for its summary.
     */
    public suspend fun handle(eventContext: LLMCallStartingContext)
}

/** Handles [LLMCallCompletedContext]. */
public interface LLMCallCompletedHandler {
    /**
     * Prompt does not yet hold the responses; the session adds them only after this returns.
     */
    public suspend fun handle(eventContext: LLMCallCompletedContext)
}

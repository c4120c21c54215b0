/*
 * Holds the run id, prompt, model info and tool names for a streaming-start feature event, and
 * stamps it with the current system time in epoch milliseconds unless a timestamp is given.
 */
package ai.solromex.agents.core.feature.model.events

import ai.solromex.agents.core.agent.execution.AgentExecutionInfo
import ai.solromex.agents.utils.ModelInfo
import ai.solromex.prompt.Prompt
import ai.solromex.utils.time.KoogClock
import kotlinx.serialization.Serializable

/**
 * Tools are kept as plain name strings.
 */
@Serializable
public data class LLMStreamingStartingEvent(
    public override val eventId: String,
    public override val executionInfo: AgentExecutionInfo,
    public val runId: String,
    public val prompt: Prompt,
    public val model: ModelInfo,
    public val tools: List<String>,
    public override val timestamp: Long = KoogClock.System.now().toEpochMilliseconds()
) : DefinedFeatureEvent()

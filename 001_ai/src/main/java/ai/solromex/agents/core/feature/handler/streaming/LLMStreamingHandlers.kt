package ai.solromex.agents.core.feature.handler.streaming

import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel

/** The run [runId] starts streaming the answer of [model] to [prompt]. */
public class LLMStreamingStartingContext(
    public val runId: String,
    public val prompt: Prompt,
    public val model: LLModel,
    public val tools: List<ToolDescriptor>,
)

/** A part [frame] of a streamed answer arrived. */
public class LLMStreamingFrameReceivedContext(
    public val runId: String,
    public val frame: String,
)

/** Streaming failed with [error]. */
public class LLMStreamingFailedContext(
    public val runId: String,
    public val error: Throwable,
)

/** Streaming the answer of [model] to [prompt] finished. */
public class LLMStreamingCompletedContext(
    public val runId: String,
    public val prompt: Prompt,
    public val model: LLModel,
    public val tools: List<ToolDescriptor>,
)

/** Handles [LLMStreamingStartingContext]. */
public interface LLMStreamingStartingHandler {
    /**
     * The context carries the prompt, model and tools of the streamed call.
     */
    public suspend fun handle(eventContext: LLMStreamingStartingContext)
}

/** Handles [LLMStreamingFrameReceivedContext]. */
public interface LLMStreamingFrameReceivedHandler {
    /**
     * frame holds one part of the answer as text, not the whole answer.
     */
    public suspend fun handle(eventContext: LLMStreamingFrameReceivedContext)
}

/** Handles [LLMStreamingFailedContext]. */
public interface LLMStreamingFailedHandler {
    /**
     * error is the failure of the stream.
     */
    public suspend fun handle(eventContext: LLMStreamingFailedContext)
}

/** Handles [LLMStreamingCompletedContext]. */
public interface LLMStreamingCompletedHandler {
    /**
     * The context holds no answer text, only the prompt, model and tools.
     */
    public suspend fun handle(eventContext: LLMStreamingCompletedContext)
}

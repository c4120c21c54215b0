package ai.solromex.agents.core.feature.handler.strategy

import ai.solromex.agents.core.agent.entity.AIAgentStrategy

/** The run [runId] starts [strategy]; [feature] is the installed feature the handler belongs to. */
public class StrategyStartingContext<TFeature>(
    public val runId: String,
    public val strategy: AIAgentStrategy<*, *>,
    public val feature: TFeature,
)

/** [strategy] of the run [runId] finished with [result]. */
public class StrategyCompletedContext<TFeature>(
    public val runId: String,
    public val strategy: AIAgentStrategy<*, *>,
    public val feature: TFeature,
    public val result: Any?,
)

/** Handles [StrategyStartingContext]. */
public interface StrategyStartingHandler {
    /**
     * Sent before the first node of the graph runs.
     */
    public suspend fun handle(context: StrategyStartingContext<*>)
}

/** Handles [StrategyCompletedContext]. */
public interface StrategyCompletedHandler {
    /**
     * result is the value of the finish node. Not sent when the graph throws.
     */
    public suspend fun handle(context: StrategyCompletedContext<*>)
}

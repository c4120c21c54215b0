package ai.solromex.agents.core.feature.handler.agent

import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.environment.AIAgentEnvironment

/**
 * An agent run [runId] of [agent] starts; [feature] is the installed feature the handler belongs to.
 */
public class AgentStartingContext<TFeature>(
    public val agent: AIAgent<*, *>,
    public val runId: String,
    public val feature: TFeature,
)

/** The run [runId] of agent [agentId] finished with [result]. */
public class AgentCompletedContext(
    public val agentId: String,
    public val runId: String,
    public val result: Any?,
)

/** The run [runId] of agent [agentId] failed with [throwable]. */
public class AgentExecutionFailedContext(
    public val agentId: String,
    public val runId: String,
    public val throwable: Throwable,
)

/** Agent [agentId] is closing. */
public class AgentClosingContext(
    public val agentId: String,
)

/** The environment of [agent] is being made; handlers may put another in its place. */
public class AgentEnvironmentTransformingContext(
    public val agent: AIAgent<*, *>,
)

/** Handles [AgentStartingContext]. */
public interface AgentStartingHandler {
    /**
     * The context is typed <*> because handlers of different features share this interface, so the
     * feature arrives as a star-projected value.
     */
    public suspend fun handle(context: AgentStartingContext<*>)
}

/** Handles [AgentCompletedContext]. */
public interface AgentCompletedHandler {
    /**
     * result is untyped because agents differ in their output types.
     */
    public suspend fun handle(context: AgentCompletedContext)
}

/** Handles [AgentExecutionFailedContext]. */
public interface AgentExecutionFailedHandler {
    /**
     * throwable is the failure that ended the run.
     */
    public suspend fun handle(eventContext: AgentExecutionFailedContext)
}

/** Handles [AgentClosingContext]. */
public interface AgentClosingHandler {
    /**
     * Only the agent id is given; there is no run id, since closing is not tied to a run.
     */
    public suspend fun handle(eventContext: AgentClosingContext)
}

/** Returns the environment to use in place of [environment]. */
public interface AgentEnvironmentTransformingHandler {
    /**
     * The returned environment replaces the given one. Returning the argument keeps it unchanged.
     */
    public suspend fun transform(
        context: AgentEnvironmentTransformingContext,
        environment: AIAgentEnvironment,
    ): AIAgentEnvironment
}

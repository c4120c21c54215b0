package ai.grazie.code.agents.core.model

import kotlinx.serialization.Serializable

/**
 * The sampling temperature of an LLM request, written as its bare number.
 */
@JvmInline
@Serializable
public value class Temperature(public val value: Double) {
    /**
     * The constructor accepts any Double. Nothing holds a Temperature between MIN and MAX.
     */
    public companion object {
        /** The most deterministic sampling. */
        public val MIN: Temperature = Temperature(0.0)

        /** The most varied sampling the agents use. */
        public val MAX: Temperature = Temperature(1.0)
    }
}

package ai.grazie.code.agents.core.grazie

/**
 * The Grazie Cloud API environment that an agent's LLM requests go to, known by [name].
 */
public sealed class GrazieEnvironment(public val name: String) {
    /**
     * This name is the serialized form and the key GrazieEnvironmentSerializer matches on, so it
     * must be unique.
     */
    public data object Production : GrazieEnvironment("production")
}

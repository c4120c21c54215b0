package ai.solromex.prompt.llm

/**
 * A model of a [provider] with the [capabilities] it supports and its size limits in tokens.
 */
public data class LLModel(
    public val provider: LLMProvider,
    public val id: String,
    public val capabilities: List<LLMCapability>,
    public val contextLength: Long,
    public val maxOutputTokens: Long? = null,
)

/**
 * The company serving a model, by its [id].
 */
public sealed class LLMProvider(public val id: String) {
    /**
     * Providers are singletons. [id] is their lowercase key, kept apart from the object's own
     * name.
     */
    public data object Google : LLMProvider("google")

    public data object OpenAI : LLMProvider("openai")

    public data object Anthropic : LLMProvider("anthropic")
}

/**
 * What a model supports.
 */
public sealed interface LLMCapability {
    /**
     * Capabilities are singletons, so a model's list can be checked with contains. Schema nests
     * further kinds of structured output under one parent.
     */
    public data object Temperature : LLMCapability

    public data object Tools : LLMCapability

    public data object ToolChoice : LLMCapability

    public data object Speculation : LLMCapability

    public data object PromptCaching : LLMCapability

    /** Structured output. */
    public sealed interface Schema : LLMCapability {
        /** JSON output. */
        public sealed interface JSON : Schema {
            /** Output following a standard JSON schema. */
            public data object Standard : JSON
        }
    }
}

package ai.solromex.prompt.llm

import kotlinx.serialization.Serializable

/**
 * A model of a [provider] with the [capabilities] it supports and its size limits in tokens.
 */
@Serializable
public data class LLModel(
    public val provider: LLMProvider,
    public val id: String,
    public val capabilities: List<LLMCapability>,
    public val contextLength: Long,
    public val maxOutputTokens: Long? = null,
)

/**
 * The company serving a model.
 */
@Serializable
public sealed class LLMProvider(public val id: String, public val display: String) {
    @Serializable
    public data object Google : LLMProvider("google", "Google")

    @Serializable
    public data object OpenAI : LLMProvider("openai", "OpenAI")

    @Serializable
    public data object Anthropic : LLMProvider("anthropic", "Anthropic")
}

/**
 * What a model supports.
 */
@Serializable
public sealed class LLMCapability(public val id: String) {
    @Serializable
    public data object Temperature : LLMCapability("temperature")

    @Serializable
    public data object Tools : LLMCapability("tools")

    @Serializable
    public data object ToolChoice : LLMCapability("toolChoice")

    @Serializable
    public data object Speculation : LLMCapability("speculation")

    @Serializable
    public data object PromptCaching : LLMCapability("promptCaching")

    /** Structured output. */
    @Serializable
    public sealed class Schema(public val lang: String) : LLMCapability("$lang-schema") {
        /** JSON output. */
        @Serializable
        public sealed class JSON(public val support: String) : Schema("json") {
            /** Output following a standard JSON schema. */
            @Serializable
            public data object Standard : JSON("standard")
        }
    }
}

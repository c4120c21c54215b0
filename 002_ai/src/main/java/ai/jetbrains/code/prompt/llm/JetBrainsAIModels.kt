/*
 * Builds a fixed catalog of LLModel constants and a string-id lookup over them. Each distinct
 * model is made once by createModel, which constructs the LLModel and records it in the private
 * map under its id. Most models are exposed under two property names: a deprecated plain name that
 * calls createModel, and a _via_JBAI name that reuses that same instance. getLLModelById reads the
 * map, so it can only return models whose property initializers have already run.
 */
package ai.jetbrains.code.prompt.llm

import ai.solromex.prompt.llm.LLMCapability
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.llm.LLModel

/**
 * As a Kotlin object, all property initializers run top to bottom on first access to any member,
 * getLLModelById included. A lookup therefore always sees every model declared below already in
 * the map, never a partly filled one.
 */
public object JetBrainsAIModels {

    // Initialized before the model properties, since createModel registers each model here
    private val registeredModels = HashMap<String, LLModel>()

    @Deprecated(
        message = "Use Google_Flash2_5_via_JBAI instead",
        replaceWith = ReplaceWith("Google_Flash2_5_via_JBAI")
    )
    /**
     * Each createModel call passes its values straight into LLModel. Here the model accepts a
     * context of 1_048_576 tokens and may produce at most 64_000 of them. The capability list is
     * the only place this file records which request features the model accepts.
     */
    public val Google_Flash2_5: LLModel = createModel(
        provider = LLMProvider.Google,
        id = "google-chat-gemini-flash-2.5",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_048_576,
        maxOutputTokens = 64_000
    )
    
    /**
     * Alias to the same instance, not a new createModel call. The map gains no second entry, so
     * getLLModelById("google-chat-gemini-flash-2.5") returns the object both property names point
     * to, and the two names compare equal by reference.
     */
    public val Google_Flash2_5_via_JBAI: LLModel = Google_Flash2_5
    
    @Deprecated(
        message = "Use Google_Flash2_0_via_JBAI instead",
        replaceWith = ReplaceWith("Google_Flash2_0_via_JBAI")
    )
    public val Google_Flash2_0: LLModel = createModel(
        provider = LLMProvider.Google,
        id = "google-chat-gemini-flash-2.0",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_048_576,
        maxOutputTokens = 8_192
    )
    
    public val Google_Flash2_0_via_JBAI: LLModel = Google_Flash2_0
    
    @Deprecated(
        message = "Use Google_FlashLite2_0_via_JBAI instead",
        replaceWith = ReplaceWith("Google_FlashLite2_0_via_JBAI")
    )
    public val Google_FlashLite2_0: LLModel = createModel(
        provider = LLMProvider.Google,
        id = "google-chat-gemini-flash-lite-2.0",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_048_576,
        maxOutputTokens = 8_192
    )
    
    public val Google_FlashLite2_0_via_JBAI: LLModel = Google_FlashLite2_0
    
    @Deprecated(
        message = "Use Google_Pro2_5_via_JBAI instead",
        replaceWith = ReplaceWith("Google_Pro2_5_via_JBAI")
    )
    public val Google_Pro2_5: LLModel = createModel(
        provider = LLMProvider.Google,
        id = "google-chat-gemini-pro-2.5",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_048_576,
        maxOutputTokens = 64_000
    )
    
    public val Google_Pro2_5_via_JBAI: LLModel = Google_Pro2_5
    
    @Deprecated(
        message = "Use OpenAI_GPT4_1_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_GPT4_1_via_JBAI")
    )
    /**
     * OpenAI entries are the first in this file to add LLMCapability.Speculation alongside
     * Temperature, JSON schema, Tools and ToolChoice. Its context length of 1_047_576 is passed
     * through exactly as written, separate from the Google values above.
     */
    public val OpenAI_GPT4_1: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt4.1",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_047_576,
        maxOutputTokens = 32_000
    )
    
    public val OpenAI_GPT4_1_via_JBAI: LLModel = OpenAI_GPT4_1
    
    @Deprecated(
        message = "Use OpenAI_GPT4_1_Mini_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_GPT4_1_Mini_via_JBAI")
    )
    public val OpenAI_GPT4_1_Mini: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt4.1-mini",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_047_576,
        maxOutputTokens = 32_000
    )
    
    public val OpenAI_GPT4_1_Mini_via_JBAI: LLModel = OpenAI_GPT4_1_Mini
    
    @Deprecated(
        message = "Use OpenAI_GPT4_1_Nano_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_GPT4_1_Nano_via_JBAI")
    )
    public val OpenAI_GPT4_1_Nano: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt4.1-nano",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_047_576,
        maxOutputTokens = 32_000
    )
    
    public val OpenAI_GPT4_1_Nano_via_JBAI: LLModel = OpenAI_GPT4_1_Nano
    
    @Deprecated(
        message = "Use OpenAI_GPT4o_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_GPT4o_via_JBAI")
    )
    /**
     * The GPT-4o pair has a much smaller window than the GPT-4.1 entries: 128_000 context tokens
     * and 16_384 output tokens.
     */
    public val OpenAI_GPT4o: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt-4o",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 128_000,
        maxOutputTokens = 16_384
    )
    
    public val OpenAI_GPT4o_via_JBAI: LLModel = OpenAI_GPT4o
    
    @Deprecated(
        message = "Use OpenAI_GPT4oMini_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_GPT4oMini_via_JBAI")
    )
    public val OpenAI_GPT4oMini: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt-4o-mini",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 128_000,
        maxOutputTokens = 16_384
    )
    
    public val OpenAI_GPT4oMini_via_JBAI: LLModel = OpenAI_GPT4oMini
    
    @Deprecated(
        message = "Use OpenAI_O4Mini_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_O4Mini_via_JBAI")
    )
    /**
     * This list has no Temperature entry, so any code that checks this model's capabilities for
     * Temperature will find it absent. It also leaves out Speculation, unlike the GPT-4.1 and
     * GPT-4o entries.
     */
    public val OpenAI_O4Mini: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-o4-mini",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 200_000,
        maxOutputTokens = 100_000
    )
    
    public val OpenAI_O4Mini_via_JBAI: LLModel = OpenAI_O4Mini
    
    @Deprecated(
        message = "Use OpenAI_O3_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_O3_via_JBAI")
    )
    public val OpenAI_O3: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-o3",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 200_000,
        maxOutputTokens = 100_000
    )
    
    public val OpenAI_O3_via_JBAI: LLModel = OpenAI_O3
    
    @Deprecated(
        message = "Use OpenAI_O3Mini_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_O3Mini_via_JBAI")
    )
    /**
     * Unlike OpenAI_O3 just above, this list includes Speculation, placed after ToolChoice. Both
     * share the 200_000 context and 100_000 output limits.
     */
    public val OpenAI_O3Mini: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-o3-mini",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.Speculation
        ),
        contextLength = 200_000,
        maxOutputTokens = 100_000
    )
    
    public val OpenAI_O3Mini_via_JBAI: LLModel = OpenAI_O3Mini
    
    @Deprecated(
        message = "Use OpenAI_GPT5_via_JBAI instead",
        replaceWith = ReplaceWith("OpenAI_GPT5_via_JBAI")
    )
    /**
     * Like OpenAI_O4Mini, this list has no Temperature capability but does include Speculation.
     * The context window is 1_000_000 tokens.
     */
    public val OpenAI_GPT5: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt-5",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_000_000,
        maxOutputTokens = 100_000
    )
    
    public val OpenAI_GPT5_via_JBAI: LLModel = OpenAI_GPT5
    
    /**
     * Unlike the entries above, this model has no deprecated plain-named twin. The _via_JBAI
     * property itself calls createModel, so this is the only name that reaches the instance, and
     * the map entry is created here.
     */
    public val OpenAI_GPT5_Mini_via_JBAI: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt-5-mini",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_000_000,
        maxOutputTokens = 100_000
    )
    
    /**
     * Same capabilities and limits as OpenAI_GPT5_Mini_via_JBAI, created directly under its
     * _via_JBAI name. Because its id differs, it gets its own map entry.
     */
    public val OpenAI_GPT5_Nano_via_JBAI: LLModel = createModel(
        provider = LLMProvider.OpenAI,
        id = "openai-gpt-5-nano",
        capabilities = listOf(
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Speculation,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 1_000_000,
        maxOutputTokens = 100_000
    )
    
    @Deprecated(
        message = "Use Anthropic_Opus_4_via_JBAI instead",
        replaceWith = ReplaceWith("Anthropic_Opus_4_via_JBAI")
    )
    public val Anthropic_Opus_4: LLModel = createModel(
        provider = LLMProvider.Anthropic,
        id = "anthropic-claude-4-opus",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 200_000,
        maxOutputTokens = 32_000
    )
    
    public val Anthropic_Opus_4_via_JBAI: LLModel = Anthropic_Opus_4
    
    @Deprecated(
        message = "Use Anthropic_Sonnet_4_via_JBAI instead",
        replaceWith = ReplaceWith("Anthropic_Sonnet_4_via_JBAI")
    )
    /**
     * In this file, PromptCaching appears only in this list and in Anthropic_Sonnet_3_7's. Opus 4
     * and Haiku 3.5 leave it out.
     */
    public val Anthropic_Sonnet_4: LLModel = createModel(
        provider = LLMProvider.Anthropic,
        id = "anthropic-claude-4-sonnet",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.PromptCaching
        ),
        contextLength = 200_000,
        maxOutputTokens = 64_000
    )
    
    public val Anthropic_Sonnet_4_via_JBAI: LLModel = Anthropic_Sonnet_4
    
    @Deprecated(
        message = "Use Anthropic_Sonnet_3_7_via_JBAI instead",
        replaceWith = ReplaceWith("Anthropic_Sonnet_3_7_via_JBAI")
    )
    public val Anthropic_Sonnet_3_7: LLModel = createModel(
        provider = LLMProvider.Anthropic,
        id = "anthropic-claude-3.7-sonnet",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice,
            LLMCapability.PromptCaching
        ),
        contextLength = 200_000,
        maxOutputTokens = 64_000
    )
    
    public val Anthropic_Sonnet_3_7_via_JBAI: LLModel = Anthropic_Sonnet_3_7
    
    @Deprecated(
        message = "Use Anthropic_Haiku_3_5_via_JBAI instead",
        replaceWith = ReplaceWith("Anthropic_Haiku_3_5_via_JBAI")
    )
    /**
     * This is the last model created, so the map holds its final contents once this initializer
     * returns. Nineteen distinct ids are registered in all, one for each createModel call.
     */
    public val Anthropic_Haiku_3_5: LLModel = createModel(
        provider = LLMProvider.Anthropic,
        id = "anthropic-claude-3.5-haiku",
        capabilities = listOf(
            LLMCapability.Temperature,
            LLMCapability.Schema.JSON.Standard,
            LLMCapability.Tools,
            LLMCapability.ToolChoice
        ),
        contextLength = 200_000,
        maxOutputTokens = 8_192
    )
    
    public val Anthropic_Haiku_3_5_via_JBAI: LLModel = Anthropic_Haiku_3_5

    /**
     * Keys are the provider-style id strings passed to createModel, not the Kotlin property names.
     * For example, getLLModelById("openai-gpt-5") returns OpenAI_GPT5, while
     * getLLModelById("OpenAI_GPT5_via_JBAI") returns null. Matching is exact and case-sensitive,
     * as with any HashMap String key, and any unknown id gives null.
     */
    public fun getLLModelById(id: String): LLModel? {
        return registeredModels[id]
    }

    /**
     * This is the only writer to registeredModels, and every catalog property is built through it,
     * either directly or by aliasing a result from it.
     */
    private fun createModel(
        provider: LLMProvider,
        id: String,
        capabilities: List<LLMCapability>,
        contextLength: Long,
        maxOutputTokens: Long
    ): LLModel {
        val model = LLModel(provider, id, capabilities, contextLength, maxOutputTokens)
        // The entry is keyed by the id the constructed model reports. If two calls used the same
        // id, the later model would silently replace the earlier one in the map, while both
        // properties would keep their own instances. Every id used in this file is distinct, so
        // each lookup maps to exactly one created model.
        registeredModels[model.id] = model
        return model
    }
}

/*
 * Defines the smaller of the two embedding profiles built on the Text3Embedding feature
 * definitions. It has the same token window, access level and request caps as Large, but a lower
 * per-token context price.
 */
package ai.grazie.llm.provider.openai.profile.models.embedding

import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.llm.provider.openai.profile.definitions.OpenAIDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.OpenAIProfileIDs

/**
 * The context price of 0.000_000_02 per token is 6.5 times lower than Large's 0.000_000_13. A full
 * 8192-token input therefore costs about 0.00016 dollars, while the 2000-per-minute and
 * 20000-per-hour user caps still apply together.
 */
public object Small : OpenAILLMProfile(
    id = OpenAIProfileIDs.Embedding.small,
    model = "text-embedding-3-small",
    featureDefinitions = OpenAIDefinitions.Text3Embedding,
    features = listOf(LLMFeature.Embedding, LLMFeature.Credits),
    displayName = "Embedding Small",
    maxTokens = 8192,
    maxOutputTokens = null,
    preview = false,
    enabled = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    configurablePricing = ConfigurablePricing(
        generationPrice = "0.0",
        contextPrice = "0.000_000_02",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_TOKEN
    ),
    throttling = setOf(
        ConfigurableBandwidth.user.requests.minutely(2000),
        ConfigurableBandwidth.user.requests.hourly(20000),
        ConfigurableBandwidth.service.requests.hourly(20000),
        ConfigurableBandwidth.application.requests.hourly(20000)
    )
)

/*
 * Defines the larger of two embedding profiles that share the Text3Embedding feature definitions.
 * It differs from the Small profile only in id, model, display name and context price. Unlike Ada,
 * it adds a per-minute user cap on top of the hourly caps.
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
 * The user limits combine 2000 requests per minute with 20000 per hour. A user sending at the full
 * minute rate uses up the hourly allowance after 10 minutes. A full 8192-token input at
 * 0.000_000_13 dollars per token prices at about 0.00106 dollars.
 */
public object Large : OpenAILLMProfile(
    id = OpenAIProfileIDs.Embedding.large,
    model = "text-embedding-3-large",
    featureDefinitions = OpenAIDefinitions.Text3Embedding,
    features = listOf(LLMFeature.Embedding, LLMFeature.Credits),
    displayName = "Embedding Large",
    maxTokens = 8192,
    maxOutputTokens = null,
    preview = false,
    enabled = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    configurablePricing = ConfigurablePricing(
        generationPrice = "0.0",
        contextPrice = "0.000_000_13",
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

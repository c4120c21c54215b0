/*
 * Defines an embedding-model profile as a singleton. Unlike the completion profile, it passes no
 * region argument, has a null output-token limit and sets a zero generation price, so only context
 * tokens carry a cost.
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
 * With generationPrice at zero, the price depends only on input size. A full 8192-token input at
 * 0.000_000_1 dollars per token comes to about 0.00082 dollars, and this profile allows 500
 * requests per user each hour.
 */
public object Ada : OpenAILLMProfile(
    id = OpenAIProfileIDs.Embedding.ada,
    model = "text-embedding-ada-002",
    featureDefinitions = OpenAIDefinitions.Ada,
    features = listOf(LLMFeature.Embedding, LLMFeature.Credits),
    displayName = "Ada",
    maxTokens = 8192,
    maxOutputTokens = null,
    preview = false,
    enabled = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    configurablePricing = ConfigurablePricing(
        generationPrice = "0.0",
        contextPrice = "0.000_000_1",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_TOKEN
    ),
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(500),
        ConfigurableBandwidth.service.requests.hourly(20000),
        ConfigurableBandwidth.application.requests.hourly(20000)
    )
)

/*
 * Defines the singleton profile for the dated o3-mini model. It has the reasoning flag set and the
 * same 200,000 and 100,000 token limits as the other o-series profiles. Like o1, its prices use
 * the PER_TOKEN range, and its features leave out Responses.
 */
package ai.grazie.llm.provider.openai.profile.models.chat

import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.llm.provider.openai.profile.definitions.OpenAIDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.OpenAIProfileIDs

/**
 * The service and application caps are 10,000 requests an hour, twice those of o1 and o3, and the
 * user cap is 1,000. The per-token price 0.0000044 equals 4.4 per million, which matches the first
 * pricing slot of O4Mini under its PER_MILLION range.
 */
internal object O3Mini : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.O3Mini,
    model = "o3-mini-2025-01-31",
    featureDefinitions = OpenAIDefinitions.O3Mini,
    features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "o3-mini",
    maxTokens = 200_000,
    maxOutputTokens = 100_000,
    reasoning = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(1_000L),
        ConfigurableBandwidth.service.requests.hourly(10_000L),
        ConfigurableBandwidth.application.requests.hourly(10_000L)
    ),
    configurablePricing = ConfigurablePricing(
        "0.000_0044", null, "0.000_0011", null, null, null, "0.000_00055", null, "0.000_0044",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_TOKEN
    )
)

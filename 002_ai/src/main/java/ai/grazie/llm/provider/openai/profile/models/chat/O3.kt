/*
 * Defines the singleton profile for the dated o3 model. It sets the reasoning flag with a
 * 200,000-token window and a 100,000-token output cap. Unlike o1, o3-mini and o4-mini, it lists
 * Responses among its features. Its prices use the PER_MILLION range in dollars.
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
 * The user hourly cap here is 1,000 requests, double o1's 500, with 5,000 for the service and
 * application scopes. The filled pricing slots are 8.0, 2.0, 0.5 and 8.0, and the first and last
 * slots hold the same value.
 */
internal object O3 : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.O3,
    model = "o3-2025-04-16",
    featureDefinitions = OpenAIDefinitions.O3,
    features = listOf(LLMFeature.Chat, LLMFeature.Responses, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "o3",
    maxTokens = 200_000,
    maxOutputTokens = 100_000,
    reasoning = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(1_000L),
        ConfigurableBandwidth.service.requests.hourly(5_000L),
        ConfigurableBandwidth.application.requests.hourly(5_000L)
    ),
    configurablePricing = ConfigurablePricing(
        "8.0", null, "2.0", null, null, null, "0.5", null, "8.0",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_MILLION
    )
)

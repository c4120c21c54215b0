/*
 * Defines the singleton profile for the dated o1 model. It has a 200,000-token window, a
 * 100,000-token output cap and the reasoning flag set. The features cover Chat, Credits and Proxy
 * but not Responses. Unlike most of these profiles, its prices use the PER_TOKEN range instead of
 * PER_MILLION.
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
 * The prices are written per token, so the figures differ in scale from the PER_MILLION profiles.
 * For example, a first slot of 0.00006 per token equals 60 per million. The user cap is 500
 * requests an hour, the lowest among these profiles, while the service and application caps stay
 * at 5,000.
 */
internal object O1 : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.O1,
    model = "o1-2024-12-17",
    featureDefinitions = OpenAIDefinitions.O1,
    features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "o1",
    maxTokens = 200_000,
    maxOutputTokens = 100_000,
    reasoning = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(500L),
        ConfigurableBandwidth.service.requests.hourly(5_000L),
        ConfigurableBandwidth.application.requests.hourly(5_000L)
    ),
    configurablePricing = ConfigurablePricing(
        "0.000_06", null, "0.000_015", null, null, null, "0.000_0075", null, "0.000_06",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_TOKEN
    )
)

/*
 * Defines the singleton profile for the dated GPT-5 mini model. It shares the GPT-5 token limits,
 * feature list and hourly caps, and differs only in its model string, its definitions and its
 * lower prices. Like its siblings, it is a constant object whose values are all fixed when the
 * object is first initialised.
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
 * Each filled pricing slot is one fifth of the matching GPT5 slot: 10.0 becomes 2.0, 1.25 becomes
 * 0.25 and 0.125 becomes 0.025. The scale is still PER_MILLION in dollars. The first and last
 * slots hold the same value, 2.0, as they do in every profile shown here.
 */
internal object GPT5_Mini : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.GPT5_Mini,
    model = "gpt-5-mini-2025-08-07",
    featureDefinitions = OpenAIDefinitions.GPT5_Mini,
    features = listOf(LLMFeature.Chat, LLMFeature.Responses, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "GPT-5 mini",
    maxTokens = 400_000,
    maxOutputTokens = 128_000,
    accessLevel = LLMAccessLevel.PUBLIC,
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(2_000L),
        ConfigurableBandwidth.service.requests.hourly(5_000L),
        ConfigurableBandwidth.application.requests.hourly(5_000L)
    ),
    configurablePricing = ConfigurablePricing(
        "2.0", null, "0.25", null, null, null, "0.025", null, "2.0",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_MILLION
    )
)

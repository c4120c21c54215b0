/*
 * Defines the singleton profile for the dated GPT-5 nano model, the cheapest of the GPT-5 profiles
 * here. Its token limits, features and three hourly request caps are the same as GPT5 and
 * GPT5_Mini. Only the model string, the feature definitions and the prices differ.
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
 * The filled pricing slots are 0.4, 0.05, 0.005 and 0.4 dollars per million. That is one fifth of
 * GPT5_Mini and one twenty-fifth of GPT5 in every slot. The null slots sit in the same positions
 * as in the other profiles.
 */
internal object GPT5_Nano : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.GPT5_Nano,
    model = "gpt-5-nano-2025-08-07",
    featureDefinitions = OpenAIDefinitions.GPT5_Nano,
    features = listOf(LLMFeature.Chat, LLMFeature.Responses, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "GPT-5 nano",
    maxTokens = 400_000,
    maxOutputTokens = 128_000,
    accessLevel = LLMAccessLevel.PUBLIC,
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(2_000L),
        ConfigurableBandwidth.service.requests.hourly(5_000L),
        ConfigurableBandwidth.application.requests.hourly(5_000L)
    ),
    configurablePricing = ConfigurablePricing(
        "0.4", null, "0.05", null, null, null, "0.005", null, "0.4",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_MILLION
    )
)

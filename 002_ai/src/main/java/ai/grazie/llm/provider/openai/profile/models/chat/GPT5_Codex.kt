/*
 * Defines the singleton profile for the undated gpt-5-codex model. It follows the same constructor
 * pattern as the other GPT-5 profiles, with its own feature definitions and feature list. The
 * feature list leaves out Chat and keeps only Responses, Credits and Proxy, so this profile is
 * declared for the Responses path alone. Limits, throttling and prices match the GPT5 profile.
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
 * Here maxOutputTokens equals maxTokens at 400,000, whereas the other GPT-5 profiles cap output at
 * 128,000 of their 400,000. The pricing slots match GPT5 value for value, so a change to one does
 * not carry over and must be made in both places.
 */
internal object GPT5_Codex : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.GPT5_Codex,
    model = "gpt-5-codex",
    featureDefinitions = OpenAIDefinitions.GPT5Codex,
    features = listOf(LLMFeature.Responses, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "GPT-5-Codex",
    maxTokens = 400_000,
    maxOutputTokens = 400_000,
    accessLevel = LLMAccessLevel.PUBLIC,
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(2_000L),
        ConfigurableBandwidth.service.requests.hourly(5_000L),
        ConfigurableBandwidth.application.requests.hourly(5_000L)
    ),
    configurablePricing = ConfigurablePricing(
        "10.0", null, "1.25", null, null, null, "0.125", null, "10.0",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_MILLION
    )
)

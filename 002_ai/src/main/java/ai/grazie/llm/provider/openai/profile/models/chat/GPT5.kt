/*
 * Defines one fixed OpenAI model profile as a Kotlin singleton object. It ties a profile ID to the
 * dated model string, feature definitions, token limits, hourly request caps and prices. All
 * values go once into the OpenAILLMProfile constructor, so none of them change at run time.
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
 * The nine pricing strings are positional: slots one, three, seven and nine are set and the rest
 * are null. They are read per million in dollars. The per-user hourly cap of 2,000 requests is
 * lower than the 5,000 for the service and application scopes, so a single user cannot use up the
 * whole shared allowance.
 */
internal object GPT5 : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.GPT5,
    model = "gpt-5-2025-08-07",
    featureDefinitions = OpenAIDefinitions.GPT5,
    features = listOf(LLMFeature.Chat, LLMFeature.Responses, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "GPT-5",
    maxTokens = 400_000,
    maxOutputTokens = 128_000,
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

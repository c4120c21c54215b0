/*
 * Defines the singleton profile for the dated o4-mini model. Its limits, feature list and hourly
 * caps are the same as O3Mini, and it also has the reasoning flag set. It differs from O3Mini in
 * the model string, in the definitions, and in stating its prices per million rather than per
 * token.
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
 * The slots 4.4, 1.1, 0.275 and 4.4 are dollars per million. Multiplied by 1,000,000, O3Mini's
 * per-token strings give the same numbers: 0.0000044, 0.0000011 and 0.00000055 become 4.4, 1.1 and
 * 0.55. Only the seventh slot differs, 0.275 here against 0.55.
 */
internal object O4Mini : OpenAILLMProfile(
    id = OpenAIProfileIDs.Chat.O4Mini,
    model = "o4-mini-2025-04-16",
    featureDefinitions = OpenAIDefinitions.O4Mini,
    features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
    displayName = "o4-mini",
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
        "4.4", null, "1.1", null, null, null, "0.275", null, "4.4",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_MILLION
    )
)

/*
 * Registers one fixed completion-model profile as a singleton by passing every setting to the
 * OpenAILLMProfile constructor. The settings are the model name, the feature list, token limits,
 * visibility, a US region, per-token dollar prices, and hourly request caps for users, services
 * and applications.
 */
package ai.grazie.llm.provider.openai.profile.models.completion

import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.llm.provider.openai.profile.OpenAIRegion
import ai.grazie.llm.provider.openai.profile.definitions.OpenAIDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.OpenAIProfileIDs

/**
 * maxTokens and maxOutputTokens are both 4096, so the output limit never narrows the total window.
 * At the generation price of 0.000_002 per token, a full 4096-token reply costs about 0.0082
 * dollars.
 */
public object InstructGPT : OpenAILLMProfile(
    id = OpenAIProfileIDs.Completion.instructGPT,
    model = "gpt-3.5-turbo-instruct",
    featureDefinitions = OpenAIDefinitions.InstructGPT,
    features = listOf(LLMFeature.Completion, LLMFeature.Credits),
    displayName = "InstructGPT",
    maxTokens = 4096,
    maxOutputTokens = 4096,
    preview = false,
    enabled = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    openaiRegion = OpenAIRegion.US,
    configurablePricing = ConfigurablePricing(
        generationPrice = "0.000_002",
        contextPrice = "0.000_0015",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_TOKEN
    ),
    throttling = setOf(
        ConfigurableBandwidth.user.requests.hourly(200),
        ConfigurableBandwidth.service.requests.hourly(10000),
        ConfigurableBandwidth.application.requests.hourly(10000)
    )
)

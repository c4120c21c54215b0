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
 * Completion profile for "gpt-3.5-turbo-instruct" with a 4096-token context and a 4096-token
 * output cap. Prices are per-token dollar strings with digit-group underscores, so 1000 input
 * tokens cost 0.0015 and 1000 output tokens cost 0.002. Per-user hourly requests are capped at
 * 200, below the 10000 service and application limits.
 */
public object InstructGPT : OpenAILLMProfile(
    id = OpenAIProfileIDs.Completion.instructGPT,
    modelName = "gpt-3.5-turbo-instruct",
    definition = OpenAIDefinitions.InstructGPT,
    features = listOf(LLMFeature.Completion, LLMFeature.Credits),
    displayName = "InstructGPT",
    contextLength = 4096,
    maxOutputLength = 4096,
    isBeta = false,
    isOnline = true,
    accessLevel = LLMAccessLevel.PUBLIC,
    region = OpenAIRegion.US,
    pricing = ConfigurablePricing(
        completionPrice = "0.000_002",
        inputPrice = "0.000_0015",
        currency = ConfigurablePricing.Currency.DOLLAR,
        range = ConfigurablePricing.PricingRange.PER_TOKEN
    ),
    bandwidth = setOf(
        ConfigurableBandwidth.user.requests.hourly(200),
        ConfigurableBandwidth.service.requests.hourly(10000),
        ConfigurableBandwidth.application.requests.hourly(10000)
    )
)

/*
 * Defines a single profile object for gpt-4.1-2025-04-14 with its own nested feature definitions.
 * Unlike the per-token profiles, it states its prices per million as plain decimals and adds a
 * cacheReadPrice.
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
 * The prices step down by quarters: generation 8.0, context 2.0, cache read 0.5. The 1047576-token
 * window allows 32768 output tokens. Users get 2000 hourly requests and services and applications
 * 5000 each.
 */
object GPT4_1: OpenAILLMProfile(
  displayName = "GPT-4.1",
  id = OpenAIProfileIDs.Chat.GPT4_1,
  model = "gpt-4.1-2025-04-14",
  featureDefinitions = OpenAIDefinitions.GPT4_1,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 1047576,
  maxOutputTokens = 32768,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "8.0",
    contextPrice = "2.0",
    cacheReadPrice = "0.5",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_MILLION,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(2000),
    ConfigurableBandwidth.service.requests.hourly(5000),
    ConfigurableBandwidth.application.requests.hourly(5000)
  ),
)

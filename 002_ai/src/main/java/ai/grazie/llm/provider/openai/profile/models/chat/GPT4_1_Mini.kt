/*
 * Defines a single profile object for gpt-4.1-mini-2025-04-14. It has the same token limits and
 * per-million pricing scheme as GPT4_1, and it uses the nested definition
 * OpenAIDefinitions.GPT4_1_Mini.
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
 * Each price is one fifth of the matching GPT4_1 price: 1.6 against 8.0, 0.4 against 2.0, 0.1
 * against 0.5. The service and application limits rise to 10000 per hour, while the user limit
 * stays at 2000.
 */
object GPT4_1_Mini: OpenAILLMProfile(
  displayName = "GPT-4.1 mini",
  id = OpenAIProfileIDs.Chat.GPT4_1_Mini,
  model = "gpt-4.1-mini-2025-04-14",
  featureDefinitions = OpenAIDefinitions.GPT4_1_Mini,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 1047576,
  maxOutputTokens = 32768,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "1.6",
    contextPrice = "0.4",
    cacheReadPrice = "0.1",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_MILLION,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(2000),
    ConfigurableBandwidth.service.requests.hourly(10000),
    ConfigurableBandwidth.application.requests.hourly(10000)
  ),
)

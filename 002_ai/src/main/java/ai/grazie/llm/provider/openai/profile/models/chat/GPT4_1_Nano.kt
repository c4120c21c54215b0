/*
 * Defines a single profile object for gpt-4.1-nano-2025-04-14. It uses the same token limits,
 * per-million pricing and request limits as GPT4_1_Mini, with its own nested feature definitions.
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
 * Each price is a quarter of the matching mini price: 0.4 against 1.6, 0.1 against 0.4, 0.025
 * against 0.1. This keeps cache reads at a quarter of the context price, as in the other 4.1
 * profiles.
 */
object GPT4_1_Nano: OpenAILLMProfile(
  displayName = "GPT-4.1 nano",
  id = OpenAIProfileIDs.Chat.GPT4_1_Nano,
  model = "gpt-4.1-nano-2025-04-14",
  featureDefinitions = OpenAIDefinitions.GPT4_1_Nano,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 1047576,
  maxOutputTokens = 32768,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "0.4",
    contextPrice = "0.1",
    cacheReadPrice = "0.025",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_MILLION,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(2000),
    ConfigurableBandwidth.service.requests.hourly(10000),
    ConfigurableBandwidth.application.requests.hourly(10000)
  ),
)

/*
 * Defines a single profile object for gpt-4o-mini-2024-07-18. It reuses OpenAIDefinitions.GPT4o
 * instead of its own nested definition, so any change to that object also affects the GPT4o
 * profile.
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
 * The token limits match GPT4o, and the price ratios do too: context 0.000_000_15 is a quarter of
 * generation 0.000_000_6, and cache read 0.000_000_075 is half of context. The service and
 * application limits are 10000 per hour against 2000 per user.
 */
object GPT4oMini: OpenAILLMProfile(
  displayName = "GPT-4o-mini",
  id = OpenAIProfileIDs.Chat.GPT4oMini,
  model = "gpt-4o-mini-2024-07-18",
  featureDefinitions = OpenAIDefinitions.GPT4o,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 128000,
  maxOutputTokens = 16384,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "0.000_000_6",
    contextPrice = "0.000_000_15",
    cacheReadPrice = "0.000_000_075",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_TOKEN,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(2000),
    ConfigurableBandwidth.service.requests.hourly(10000),
    ConfigurableBandwidth.application.requests.hourly(10000)
  ),
)

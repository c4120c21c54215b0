/*
 * Defines a single profile object for gpt-4o-2024-11-20 with the nested OpenAIDefinitions.GPT4o.
 * Unlike the 4.1 family, it gives its cache-read price per token, written as an underscore-grouped
 * decimal string.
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
 * The context price (0.000_0025) is a quarter of the generation price (0.000_01), and the cache
 * read (0.000_00125) is half the context price. The 128000-token window allows 16384 output
 * tokens, and the hourly limits are 2000 per user and 5000 per service or application.
 */
object GPT4o: OpenAILLMProfile(
  displayName = "GPT-4o",
  id = OpenAIProfileIDs.Chat.GPT4o,
  model = "gpt-4o-2024-11-20",
  featureDefinitions = OpenAIDefinitions.GPT4o,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 128000,
  maxOutputTokens = 16384,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "0.000_01",
    contextPrice = "0.000_0025",
    cacheReadPrice = "0.000_00125",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_TOKEN,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(2000),
    ConfigurableBandwidth.service.requests.hourly(5000),
    ConfigurableBandwidth.application.requests.hourly(5000)
  ),
)

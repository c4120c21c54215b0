/*
 * Defines a single profile object for gpt-4-turbo-2024-04-09. It uses the nested
 * OpenAIDefinitions.GPT4Turbo for its feature definitions, and every value goes to the
 * OpenAILLMProfile constructor.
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
 * The 128000-token window allows only 4096 output tokens. The context price (0.000_01) is a third
 * of the generation price (0.000_03). A user may send 500 requests an hour, a tenth of the 5000
 * allowed to a service or an application.
 */
object GPT4Turbo: OpenAILLMProfile(
  displayName = "GPT-4-turbo",
  id = OpenAIProfileIDs.Chat.GPT4Turbo,
  model = "gpt-4-turbo-2024-04-09",
  featureDefinitions = OpenAIDefinitions.GPT4Turbo,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 128000,
  maxOutputTokens = 4096,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "0.000_03",
    contextPrice = "0.000_01",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_TOKEN,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(500),
    ConfigurableBandwidth.service.requests.hourly(5000),
    ConfigurableBandwidth.application.requests.hourly(5000)
  ),
)

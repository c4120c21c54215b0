/*
 * Defines a single profile object that ties the dated model gpt-3.5-turbo-0125 to its profile ID
 * and passes every setting to the OpenAILLMProfile constructor. It has no logic of its own, so any
 * change in behaviour comes from editing these arguments.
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
 * Prices are per-token strings, and the context price is a third of the generation price. The
 * hourly limits give a user 1,000 requests, a tenth of the 10,000 allowed to a service or an
 * application.
 */
object ChatGPT: OpenAILLMProfile(
  displayName = "ChatGPT",
  id = OpenAIProfileIDs.Chat.chatGPT,
  model = "gpt-3.5-turbo-0125",
  featureDefinitions = OpenAIDefinitions,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 16385,
  maxOutputTokens = 4096,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "0.000_0015",
    contextPrice = "0.000_000_5",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_TOKEN,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(1_000),
    ConfigurableBandwidth.service.requests.hourly(10_000),
    ConfigurableBandwidth.application.requests.hourly(10_000)
  ),
)

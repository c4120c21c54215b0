/*
 * Defines a single profile object that ties gpt-4-0613 to its profile ID. Like ChatGPT, it passes
 * the top-level OpenAIDefinitions rather than a nested definition, and it hands all of its
 * settings to the OpenAILLMProfile constructor.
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
 * Among these profiles, only this one sets maxOutputTokens equal to maxTokens (8192). The context
 * price is half the generation price, and the user's 100 hourly requests are a tenth of the
 * service and application limits.
 */
object GPT4: OpenAILLMProfile(
  displayName = "GPT-4",
  id = OpenAIProfileIDs.Chat.GPT4,
  model = "gpt-4-0613",
  featureDefinitions = OpenAIDefinitions,
  features = listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy),
  maxTokens = 8192,
  maxOutputTokens = 8192,
  accessLevel = LLMAccessLevel.PUBLIC,
  configurablePricing = ConfigurablePricing(
    generationPrice = "0.000_06",
    contextPrice = "0.000_03",
    currency = ConfigurablePricing.Currency.DOLLAR,
    range = ConfigurablePricing.PricingRange.PER_TOKEN,
  ),
  throttling = setOf(
    ConfigurableBandwidth.user.requests.hourly(100),
    ConfigurableBandwidth.service.requests.hourly(1000),
    ConfigurableBandwidth.application.requests.hourly(1000)
  ),
)

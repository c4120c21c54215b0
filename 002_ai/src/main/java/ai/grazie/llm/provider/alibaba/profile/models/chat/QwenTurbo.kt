/*
 * Declares the restricted Qwen Turbo chat profile with its model string, token limits, chat and
 * credit features, and yuan pricing per thousand.
 */
package ai.grazie.llm.provider.alibaba.profile.models.chat

import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.provider.alibaba.profile.AlibabaDefinitions
import ai.grazie.llm.provider.alibaba.profile.AlibabaLLMProfile
import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.llm.profile.LLMFeature

/**
 * Both prices are literal strings, and, as with QwenPlus, no throttling argument is passed to the
 * base constructor.
 */
internal object QwenTurbo : AlibabaLLMProfile(
    id = AlibabaProfileIDs.Chat.qwenTurbo,
    model = "qwen-turbo",
    featureDefinitions = AlibabaDefinitions,
    maxTokens = 6000,
    maxOutputTokens = 8192,
    accessLevel = LLMAccessLevel.RESTRICTED,
    features = listOf(LLMFeature.Chat, LLMFeature.Credits),
    displayName = "Qwen Turbo",
    configurablePricing = ConfigurablePricing(
        contextPrice = "0.0006",
        generationPrice = "0.0003",
        range = ConfigurablePricing.PricingRange.PER_THOUSAND,
        currency = ConfigurablePricing.Currency.YUAN,
    )
)

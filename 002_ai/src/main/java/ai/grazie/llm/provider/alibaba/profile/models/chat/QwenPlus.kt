/*
 * Declares the restricted Qwen Plus chat profile with its model string, token limits, chat and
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
 * Unlike QwenMax, no throttling set is passed here. contextPrice goes through Double.toString
 * ("0.002") while generationPrice is given directly as a string, so both reach ConfigurablePricing
 * as text.
 */
internal object QwenPlus : AlibabaLLMProfile(
    id = AlibabaProfileIDs.Chat.qwenPlus,
    model = "qwen-plus",
    featureDefinitions = AlibabaDefinitions,
    maxTokens = 30000,
    maxOutputTokens = 8192,
    accessLevel = LLMAccessLevel.RESTRICTED,
    features = listOf(LLMFeature.Chat, LLMFeature.Credits),
    displayName = "Qwen Plus",
    configurablePricing = ConfigurablePricing(
        contextPrice = 0.002.toString(),
        generationPrice = "0.0008",
        range = ConfigurablePricing.PricingRange.PER_THOUSAND,
        currency = ConfigurablePricing.Currency.YUAN,
    )
)

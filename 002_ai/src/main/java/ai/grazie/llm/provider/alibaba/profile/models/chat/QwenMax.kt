/*
 * Declares the Qwen Max chat profile as a singleton AlibabaLLMProfile. It fixes the model string,
 * token limits, public access, chat and credit features, yuan pricing per thousand and request
 * throttling.
 */
package ai.grazie.llm.provider.alibaba.profile.models.chat

import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.provider.alibaba.profile.AlibabaDefinitions
import ai.grazie.llm.provider.alibaba.profile.AlibabaLLMProfile
import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.llm.profile.LLMFeature

/**
 * maxTokens is 1024 * 126 = 129024. Both prices are built with Double.toString, giving "0.0096"
 * and "0.0024". Throttling caps each user at 30 requests per minute and 1000 per hour, and caps
 * services and applications at 300 per minute and 10000 per hour each.
 */
internal object QwenMax : AlibabaLLMProfile(
    id = AlibabaProfileIDs.Chat.qwenMax,
    model = "qwen-max",
    featureDefinitions = AlibabaDefinitions,
    maxTokens = 1024 * 126,
    maxOutputTokens = 8192,
    accessLevel = LLMAccessLevel.PUBLIC,
    features = listOf(LLMFeature.Chat, LLMFeature.Credits),
    displayName = "Qwen Max",
    configurablePricing = ConfigurablePricing(
        contextPrice = 0.0096.toString(),
        generationPrice = 0.0024.toString(),
        range = ConfigurablePricing.PricingRange.PER_THOUSAND,
        currency = ConfigurablePricing.Currency.YUAN,
    ),
    throttling = setOf(
        ConfigurableBandwidth.user.requests.minutely(30),
        ConfigurableBandwidth.user.requests.hourly(1000),
        ConfigurableBandwidth.service.requests.minutely(300),
        ConfigurableBandwidth.service.requests.hourly(10000),
        ConfigurableBandwidth.application.requests.minutely(300),
        ConfigurableBandwidth.application.requests.hourly(10000),
    )
)

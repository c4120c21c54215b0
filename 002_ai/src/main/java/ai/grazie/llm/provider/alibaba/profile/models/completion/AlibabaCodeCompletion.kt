/*
 * Declares the public code completion profile. It uses the completion-specific
 * AlibabaDefinitions.AlibabaCodeCompletion definitions, a 5500-token limit, a null
 * maxOutputTokens, yuan pricing per thousand and request throttling.
 */
package ai.grazie.llm.provider.alibaba.profile.models.completion

import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.provider.alibaba.profile.AlibabaDefinitions
import ai.grazie.llm.provider.alibaba.profile.AlibabaLLMProfile
import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.llm.profile.LLMFeature

/**
 * The features list Completion and Credits but not Chat, so BaseLLMService.chat rejects this
 * profile with a bad request, while complete validates against the definitions passed here.
 * Throttling allows each user 100 requests per minute and 1000 per hour, and allows services and
 * applications 1000 per minute and 10000 per hour each.
 */
internal object AlibabaCodeCompletion : AlibabaLLMProfile(
    id = AlibabaProfileIDs.Completion.codeCompletion,
    model = "tongyi-jetbrains-completion-v1",
    featureDefinitions = AlibabaDefinitions.AlibabaCodeCompletion,
    maxTokens = 5500,
    maxOutputTokens = null,
    accessLevel = LLMAccessLevel.PUBLIC,
    features = listOf(LLMFeature.Completion, LLMFeature.Credits),
    displayName = "Code Completion",
    configurablePricing = ConfigurablePricing(
        contextPrice = "0.000008",
        generationPrice = "0.0000012",
        range = ConfigurablePricing.PricingRange.PER_THOUSAND,
        currency = ConfigurablePricing.Currency.YUAN,
    ),
    throttling = setOf(
        ConfigurableBandwidth.user.requests.minutely(100),
        ConfigurableBandwidth.user.requests.hourly(1000),
        ConfigurableBandwidth.service.requests.minutely(1000),
        ConfigurableBandwidth.service.requests.hourly(10000),
        ConfigurableBandwidth.application.requests.minutely(1000),
        ConfigurableBandwidth.application.requests.hourly(10000),
    )
)

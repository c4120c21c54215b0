/*
 * Defines an open OpenAI cloud model profile that passes its settings to CloudLLMProfile, together
 * with a lambda that turns configurable pricing into credit pricing through OpenAILLMPricing. A
 * secondary constructor builds the same profile from an LLMProfileMetadata, copying the token
 * limits, reasoning flag and billing mode from it and delegating to the primary constructor.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.llm.profile.CloudLLMProfile
import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMStatus
import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.LLMProfileMetadata
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider

/**
 * Unless overridden, token counting uses OpenAIApproximationTokenCounter, the region is
 * "__default__" (the config value of OpenAIRegion.DEFAULT), no throttling bandwidths apply, and
 * the model is treated as non-reasoning.
 */
open class OpenAILLMProfileBase(
        id: LLMProfileID,
        model: String,
        type: LLMType = LLMType.OpenAI,
        featureDefinitions: FeatureDefinitions,
        features: List<LLMFeature>,
        displayName: String,
        tokenCounter: FromResourceProvider<LLMTokenCounter> = OpenAIApproximationTokenCounter,
        maxTokens: Int,
        maxOutputTokens: Int?,
        reasoning: Boolean = false,
        useTokensMetadataBilling: Boolean = false,
        lifeCycleInfo: LLMStatus,
        region: String = "__default__",
        configurablePricing: ConfigurablePricing,
        throttling: Set<ConfigurableBandwidth> = emptySet(),
) : CloudLLMProfile(
        id, model, type, featureDefinitions, features,
        { OpenAILLMPricing.fromConfigurablePricing(it).toCreditPricing() },
        displayName, tokenCounter, maxTokens,
        maxOutputTokens, reasoning, useTokensMetadataBilling, lifeCycleInfo, region, configurablePricing, throttling
) {
    // A null displayName falls back to sharedModel. The lifecycle is always LLMStatus(true,
    // deprecated), so only the deprecated flag varies. When no pricing is given, both the base and
    // context prices are "0.0" dollars per token. Region, token counter and throttling keep the
    // primary constructor's defaults.
    constructor(
            id: LLMProfileID,
            sharedModel: String,
            type: LLMType,
            featureDefinitions: FeatureDefinitions,
            features: List<LLMFeature>,
            metadata: LLMProfileMetadata,
            configurablePricing: ConfigurablePricing = ConfigurablePricing(
                    "0.0",
                    contextPrice = "0.0",
                    currency = ConfigurablePricing.Currency.DOLLAR,
                    range = ConfigurablePricing.PricingRange.PER_TOKEN,
            ),
            deprecated: Boolean = false,
            displayName: String? = null,
    ) : this(
            id, sharedModel, type, featureDefinitions, features, displayName ?: sharedModel, maxTokens = metadata.maxTokens,
            maxOutputTokens = metadata.maxOutputTokens, reasoning = metadata.isReasoningModel,
            useTokensMetadataBilling = metadata.useTokensMetadataBilling, lifeCycleInfo = LLMStatus(true, deprecated),
            configurablePricing = configurablePricing
    )
}

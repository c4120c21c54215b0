/*
 * Defines the Alibaba model profiles as a subclass of CloudLLMProfile that always sets the type to
 * LLMType.Alibaba and converts pricing through ConfigurablePricing::toLLMPricing. The primary
 * constructor gathers the separate lifecycle flags into a single LLMStatus. The secondary
 * constructor copies an existing profile under a new id and marks the copy as deprecated. The
 * nested Chat and Completion objects expose the concrete instances, and the companion object
 * collects them into a list that supports lookup by id.
 */
package ai.grazie.llm.provider.alibaba.profile

import ai.grazie.llm.profile.CloudLLMProfile
import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.profile.LLMStatus
import ai.grazie.llm.provider.alibaba.profile.models.completion.AlibabaCodeCompletion
import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider

/**
 * When no token counter is passed, the profile uses AlibabaApproximationTokenCounter, and
 * throttling defaults to an empty set.
 */
public open class AlibabaLLMProfile(
    id: LLMProfileID,
    model: String,
    featureDefinitions: FeatureDefinitions,
    maxTokens: Int,
    maxOutputTokens: Int?,
    accessLevel: LLMAccessLevel,
    features: List<LLMFeature>,
    displayName: String,
    tokenCounter: FromResourceProvider<LLMTokenCounter> = AlibabaApproximationTokenCounter,
    enabled: Boolean = true,
    deprecated: Boolean = false,
    preview: Boolean = false,
    reasoning: Boolean = false,
    replaceModel: CloudLLMProfile? = null,
    configurablePricing: ConfigurablePricing,
    throttling: Set<ConfigurableBandwidth> = setOf()
) : CloudLLMProfile(
    id = id,
    model = model,
    type = LLMType.Alibaba,
    featureDefinitions = featureDefinitions,
    features = features,
    pricingTransformer = ConfigurablePricing::toLLMPricing,
    baseDisplayName = displayName,
    tokenCounter = tokenCounter,
    maxTokens = maxTokens,
    maxOutputTokens = maxOutputTokens,
    reasoning = reasoning,
    lifeCycleInfo = LLMStatus(
        enabled = enabled,
        deprecated = deprecated,
        preview = preview,
        accessLevel = accessLevel,
        replaceModel = replaceModel
    ),
    configurablePricing = configurablePricing,
    throttling = throttling
) {
    /**
     * Builds an alias that copies every setting of replaceModel except reasoning, forces
     * deprecated to true and records replaceModel as its successor. The !! operators throw a
     * NullPointerException if the source has no metadata, maxTokens or counterProvider.
     */
    public constructor (id: LLMProfileID, replaceModel: AlibabaLLMProfile) : this(
        id = id,
        model = replaceModel.key,
        featureDefinitions = replaceModel.featureDefinitions,
        maxTokens = replaceModel.metadata?.maxTokens!!,
        maxOutputTokens = replaceModel.metadata?.maxOutputTokens,
        accessLevel = replaceModel.lifeCycleInfo.accessLevel,
        features = replaceModel.features,
        displayName = replaceModel.baseDisplayName,
        tokenCounter = replaceModel.metadata?.counterProvider!!,
        enabled = replaceModel.lifeCycleInfo.enabled,
        deprecated = true,
        preview = replaceModel.lifeCycleInfo.preview,
        replaceModel = replaceModel,
        configurablePricing = replaceModel.configurablePricing,
        throttling = replaceModel.throttling
    )

    /**
     * Each chat profile is resolved lazily, so its model object is only touched on first access.
     */
    public object Chat {
        public val QwenMax: AlibabaLLMProfile by lazy { ai.grazie.llm.provider.alibaba.profile.models.chat.QwenMax }
        public val QwenTurbo: AlibabaLLMProfile by lazy { ai.grazie.llm.provider.alibaba.profile.models.chat.QwenTurbo }
        public val QwenPlus: AlibabaLLMProfile by lazy { ai.grazie.llm.provider.alibaba.profile.models.chat.QwenPlus }
        public val QwenTurboLong: AlibabaLLMProfile by lazy { ai.grazie.llm.provider.alibaba.profile.models.chat.QwenTurboLong }
    }

    public object Completion {
        /**
         * Unlike the chat entries, this value is assigned eagerly when the Completion object is
         * first initialised.
         */
        public val CodeCompletion: AlibabaLLMProfile = AlibabaCodeCompletion
    }

    public companion object {
        /**
         * The list is built once, on first access, and reading it initialises every lazy chat
         * profile. Entries keep this order: chat profiles first, then completion.
         */
        public val all: List<AlibabaLLMProfile> by lazy {
            listOf(
                // Chat
                Chat.QwenMax,
                Chat.QwenTurbo,
                Chat.QwenPlus,
                Chat.QwenTurboLong,

                // Completion
                Completion.CodeCompletion
            )
        }

        /**
         * Linear scan that returns the first profile whose id matches, or null when none does.
         */
        public fun get(id: LLMProfileID): AlibabaLLMProfile? =
            all.firstOrNull { it.id == id }
    }
}

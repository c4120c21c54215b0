/*
 * Builds a cloud-hosted model profile by turning its constructor settings into the
 * LLMProfileMetadata the parent class needs. The pricing transformer runs once, during
 * construction, on configurablePricing. The model string becomes the parent's key. lifeCycleInfo
 * controls deprecation, the display-name suffix, enablement and the access-level checks.
 */
package ai.grazie.llm.profile

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.bdg.pricing.LLMPricing
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.LLMProfileMetadata
import ai.grazie.model.llm.profile.WithDisplayName
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.money.Credit

private const val EXPERIMENTAL_POSTFIX = "(Experimental)"

abstract class CloudLLMProfile(
    id: LLMProfileID,
    model: String,
    type: LLMType,
    featureDefinitions: FeatureDefinitions,
    features: List<LLMFeature>,
    pricingTransformer: (ConfigurablePricing) -> LLMPricing<Credit>,
    val baseDisplayName: String,
    val tokenCounter: FromResourceProvider<out LLMTokenCounter>,
    val maxTokens: Int,
    val maxOutputTokens: Int?,
    val reasoning: Boolean = false,
    val useTokensMetadataBilling: Boolean = true,
    val lifeCycleInfo: LLMStatus,
    /**
     * The config region for this profile.
     */
    val region: String = DEFAULT_REGION,
    val configurablePricing: ConfigurablePricing,
    val throttling: Set<ConfigurableBandwidth> = emptySet()
) : LLMProfile(id, type, features, featureDefinitions, LLMProfileMetadata(
    tokenCounter = tokenCounter,
    contextSize = maxTokens,
    maxOutputTokens = maxOutputTokens,
    pricing = pricingTransformer(configurablePricing),
    usageMetadataPricing = useTokensMetadataBilling,
    supportsReasoning = reasoning
), deprecated = lifeCycleInfo.deprecated, key = model), WithDisplayName {

    /**
     * For a preview profile with base name "Model X", this gives "Model X (Experimental)";
     * otherwise the base name is used unchanged.
     */
    override val displayName: String = if (lifeCycleInfo.preview) "$baseDisplayName $EXPERIMENTAL_POSTFIX" else baseDisplayName

    fun isEnabled(): Boolean = lifeCycleInfo.enabled

    override fun checkIfDev(): Boolean = lifeCycleInfo.accessLevel == LLMAccessLevel.DEVELOPMENT

    override fun checkIfStable(): Boolean = lifeCycleInfo.accessLevel == LLMAccessLevel.PUBLIC

    /**
     * This is not the negation of checkIfDev: any access level other than PUBLIC counts, so a
     * DEVELOPMENT profile is both dev and experimental.
     */
    override fun checkIfExperimental(): Boolean = lifeCycleInfo.accessLevel != LLMAccessLevel.PUBLIC

    companion object {
        /**
         * Region assigned when the constructor gets no region argument.
         */
        const val DEFAULT_REGION = "__default__"
    }
}

package ai.grazie.model.llm.profile

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.bdg.pricing.LLMPricing
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.Serializable

/**
 * What a model profile can be used for.
 */
@Serializable
public enum class LLMFeature {
    /**
     * Serialized by constant name, so renaming a constant changes the wire form.
     */
    Chat, Completion, Embedding, Responses, Credits, Proxy,
}

/**
 * A model as offered to callers: its [id], provider [type], [features] and what each feature accepts; [key] names the
 * model at its provider.
 */
public abstract class LLMProfile(
    public val id: LLMProfileID,
    public val type: LLMType,
    public val features: List<LLMFeature>,
    public val featureDefinitions: FeatureDefinitions,
    public val metadata: LLMProfileMetadata?,
    public val deprecated: Boolean = false,
    public val key: String = id.id,
) {
    /** Whether the profile is only offered in development. */
    public open fun checkIfDev(): Boolean = false

    /** Whether the profile is offered to everyone. */
    public open fun checkIfStable(): Boolean = true

    /** Whether the profile is offered as experimental. */
    public open fun checkIfExperimental(): Boolean = false

    /**
     * Prints only the id, so two profiles with the same id look alike when printed.
     */
    override fun toString(): String = id.id
}

/**
 * Limits and prices of a model: at most [maxTokens] tokens of context and [maxOutputTokens] of output (no own limit
 * when null), counted by the counter [counterProvider] loads; with [useTokensMetadataBilling] the token counts the
 * provider reports are billed.
 */
public class LLMProfileMetadata(
    tokenCounter: FromResourceProvider<out LLMTokenCounter>,
    contextSize: Int,
    public val maxOutputTokens: Int?,
    public val pricing: LLMPricing<Credit>,
    usageMetadataPricing: Boolean = true,
    supportsReasoning: Boolean = false,
) {
    /**
     * The constructor parameters are exposed under other names: tokenCounter becomes
     * counterProvider and contextSize becomes maxTokens.
     */
    public val counterProvider: FromResourceProvider<out LLMTokenCounter> = tokenCounter
    public val maxTokens: Int = contextSize
    /**
     * True unless it is turned off, so the counts the provider reports are billed by default.
     */
    public val useTokensMetadataBilling: Boolean = usageMetadataPricing
    /**
     * False unless supportsReasoning is passed as true.
     */
    public val isReasoningModel: Boolean = supportsReasoning
}

/** Something with a name to show to users. */
public interface WithDisplayName {
    public val displayName: String
}

/*
 * Resolves per-model settings by building a key from a fixed prefix, the profile id and a property
 * name. It then asks the wrapped configuration provider for that key and falls back to the
 * caller's default when the provider returns null. Every typed getter funnels into the generic
 * lookup, and the pricing and throttling getters first compose their property name from parts. No
 * state is kept between calls, so the getters can run in any order.
 */
package ai.grazie.llm.provider.common.profile

import ai.grazie.llm.profile.ConfigurablePricing.PriceType
import ai.grazie.llm.profile.ConfigurablePricing.PricingRange
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.model.llm.profile.LLMProfileID
import java.lang.reflect.Type

class ModelConfigProvider(val configProvider: ConfigurationProviderWrapper) {

    /**
     * Takes the lookup type from the runtime class of the default, so this overload needs a
     * non-null default. Callers with a nullable default use the explicit-type overload, as
     * getMaxOutputTokens does.
     */
    fun <T: Any> getModelProperty(
        model: LLMProfileID,
        property: String,
        defaultValue: T
    ): T {
        return getModelProperty(model, property, defaultValue::class.java, defaultValue)
    }

    fun <T> getModelProperty(
        model: LLMProfileID,
        property: String,
        type: Type,
        defaultValue: T
    ): T {
        // For a profile id "x" and property "enabled", the key is "llm_model_x_enabled".
        val propertyName = "${MODEL_PREFIX}${model.id}_${property}"
        val fetchedValue = configProvider.fetch<T>(propertyName, type)
        modelConfigLogger.debug { "Fetched $propertyName: $fetchedValue" }
        // A non-null fetched value wins and is logged at info level; a null fetch yields the
        // default, so configuration can never replace a default with null.
        return fetchedValue?.also {
            modelConfigLogger.info { "Using $propertyName value: $it instead of default $defaultValue" }
        } ?: defaultValue
    }

    fun getEnabled(profile: LLMProfileID, defaultValue: Boolean) = getModelProperty(profile, PropertyNames.ENABLED.value, defaultValue)
    fun getAccessLevel(profile: LLMProfileID, defaultValue: LLMAccessLevel) = getModelProperty(profile, PropertyNames.ACCESS_LEVEL.value, defaultValue)
    fun getDisplayName(profile: LLMProfileID, defaultValue: String) = getModelProperty(profile, PropertyNames.DISPLAY_NAME.value, defaultValue)
    fun getRegion(profile: LLMProfileID, defaultValue: String) = getModelProperty(profile, PropertyNames.REGION.value, defaultValue)
    fun getPreview(profile: LLMProfileID, defaultValue: Boolean) = getModelProperty(profile, PropertyNames.PREVIEW.value, defaultValue)
    fun getReasoning(profile: LLMProfileID, defaultValue: Boolean) = getModelProperty(profile, PropertyNames.REASONING.value, defaultValue)
    fun getDeprecated(profile: LLMProfileID, defaultValue: Boolean) = getModelProperty(profile, PropertyNames.DEPRECATED.value, defaultValue)
    /**
     * For period "minute", the property is "throttling.minute", so the key ends in
     * "_throttling.minute".
     */
    fun getThrottling(profile: LLMProfileID, period: String, defaultValue: Long) = getModelProperty(profile, "${PropertyNames.THROTTLING_PREFIX.value}$period", defaultValue)
    fun getPricing(profile: LLMProfileID, range: PricingRange, type: PriceType, extended: Boolean, defaultValue: String): String {
        // PER_MILLION with CONTEXT and extended set gives "pricing.per_million.context_extended";
        // without extended the suffix is dropped.
        val property = "${PropertyNames.PRICING.value}.${getRangePrefix(range)}.${getTypePrefix(type)}" + if(extended) "_extended" else ""
        return getModelProperty(profile, property, defaultValue)
    }

    fun getMaxTokens(profile: LLMProfileID, defaultValue: Int) = getModelProperty(profile, PropertyNames.MAX_TOKENS.value, defaultValue)
    /**
     * Passes the boxed Integer type explicitly because a null default has no runtime class to
     * infer from. The result is null only when neither configuration nor the default supplies a
     * value.
     */
    fun getMaxOutputTokens(profile: LLMProfileID, defaultValue: Int?): Int? = getModelProperty(profile, PropertyNames.MAX_OUTPUT_TOKENS.value, Int::class.javaObjectType, defaultValue)

    fun getModelId(profile: LLMProfileID, defaultValue: String) = getModelProperty(profile, PropertyNames.ID.value, defaultValue)

    private object PricingConstants {
        const val PER_MILLION_PREFIX = "per_million"
        const val PER_THOUSAND_PREFIX = "per_thousand"
        const val PER_TOKEN_PREFIX = "per_token"

        const val GENERATION_SUFFIX = "generation"
        const val CONTEXT_SUFFIX = "context"
        const val CACHED_CONTEXT = "cached_context"
        const val CACHE_READ = "cache_read"
        const val CACHE_WRITE = "cache_write"
        const val THINKING = "thinking"
    }

    /**
     * The exhaustive when makes adding a PricingRange entry fail to compile until it is mapped to
     * a key segment.
     */
    private fun getRangePrefix(range: PricingRange) = when (range) {
        PricingRange.PER_MILLION -> PricingConstants.PER_MILLION_PREFIX
        PricingRange.PER_THOUSAND -> PricingConstants.PER_THOUSAND_PREFIX
        PricingRange.PER_TOKEN -> PricingConstants.PER_TOKEN_PREFIX
    }

    /**
     * Maps each PriceType to the last pricing segment; it is exhaustive in the same way.
     */
    private fun getTypePrefix(range: PriceType) = when (range) {
        PriceType.GENERATION -> PricingConstants.GENERATION_SUFFIX
        PriceType.CONTEXT -> PricingConstants.CONTEXT_SUFFIX
        PriceType.CACHED_CONTEXT -> PricingConstants.CACHED_CONTEXT
        PriceType.CACHE_READ -> PricingConstants.CACHE_READ
        PriceType.CACHE_WRITE -> PricingConstants.CACHE_WRITE
        PriceType.THINKING -> PricingConstants.THINKING
    }

    /**
     * Property-name segments placed after the model prefix and id. THROTTLING_PREFIX ends with a
     * dot because the period is appended directly after it.
     */
    enum class PropertyNames(val value: String) {
        ENABLED("enabled"),
        ACCESS_LEVEL("accessLevel"),
        PREVIEW("preview"),
        DISPLAY_NAME("displayName"),
        REASONING("reasoning"),
        DEPRECATED("deprecated"),
        MAX_TOKENS("maxTokens"),
        MAX_OUTPUT_TOKENS("maxOutputTokens"),
        ID("id"),
        REGION("region"),
        PRICING("pricing"),
        THROTTLING_PREFIX("throttling.")
    }
}

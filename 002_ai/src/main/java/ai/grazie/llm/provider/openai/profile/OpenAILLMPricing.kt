/*
 * Prices OpenAI model calls by charging context, generation, cache-read and thinking tokens each
 * at their own rate and returning the parts as a BudgetInfo. Rates are stored as ResourcePricing
 * values, which can be built from per-token, per-thousand or per-million money amounts, or from a
 * ConfigurablePricing whose range picks the builder. estimate splits the token counts so each
 * token is charged once, and toCreditPricing re-expresses the same rates in Credit.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.model.bdg.price.FixedResourcePricing
import ai.grazie.model.bdg.price.ResourcePricing
import ai.grazie.model.llm.bdg.pricing.BudgetInfo
import ai.grazie.model.llm.bdg.pricing.LLMPricing
import ai.grazie.model.llm.bdg.pricing.LLMTokens
import ai.grazie.utils.PricingException
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.money.Money

/**
 * Cache-read and thinking rates are optional, and estimate only requires them when the matching
 * token count is positive.
 */
class OpenAILLMPricing<T : Money<T>>(
    val context: ResourcePricing<T>,
    val generation: ResourcePricing<T>,
    val cacheReadContext: ResourcePricing<T>? = null,
    val thinking: ResourcePricing<T>? = null,
) : LLMPricing<T> {
    /**
     * Wraps each per-token amount in a FixedResourcePricing; optional rates stay null when not
     * given.
     */
    constructor(
        contextPerToken: T,
        generationPerToken: T,
        cacheReadContextPerToken: T? = null,
        thinkingPerToken: T? = null,
    ) : this(
        FixedResourcePricing(contextPerToken),
        FixedResourcePricing(generationPerToken),
        cacheReadContextPerToken?.let { FixedResourcePricing(it) },
        thinkingPerToken?.let { FixedResourcePricing(it) },
    )

    companion object {
        // shr(3) turns each per-thousand amount into the per-token amount the secondary
        // constructor expects; nulls pass through as null.
        fun <T : Money<T>> perThousand(
            contextPerThousand: T,
            generationPerThousand: T,
            cacheReadContextPerThousand: T? = null,
            thinkingPerThousand: T? = null,
        ): OpenAILLMPricing<T> = OpenAILLMPricing(
            contextPerToken = contextPerThousand.shr(3),
            generationPerToken = generationPerThousand.shr(3),
            cacheReadContextPerToken = cacheReadContextPerThousand?.shr(3),
            thinkingPerToken = thinkingPerThousand?.shr(3),
        )

        // Same as perThousand, but uses shr(6) for amounts quoted per million tokens.
        fun <T : Money<T>> perMillion(
            contextPerMillion: T,
            generationPerMillion: T,
            cacheReadContextPerMillion: T? = null,
            thinkingPerMillion: T? = null,
        ): OpenAILLMPricing<T> = OpenAILLMPricing(
            contextPerToken = contextPerMillion.shr(6),
            generationPerToken = generationPerMillion.shr(6),
            cacheReadContextPerToken = cacheReadContextPerMillion?.shr(6),
            thinkingPerToken = thinkingPerMillion?.shr(6),
        )

        // The casts are unchecked, so the caller's T must be the money type that toPriceInCurrency
        // returns for this configuration.
        @Suppress("UNCHECKED_CAST")
        fun <T : Money<T>> fromConfigurablePricing(configurablePricing: ConfigurablePricing): OpenAILLMPricing<T> {
            // The range picks the builder: for example, a PER_MILLION configuration goes through
            // perMillion, while PER_TOKEN uses its converted prices as they are.
            return when (configurablePricing.range) {
                ConfigurablePricing.PricingRange.PER_MILLION -> perMillion(
                    configurablePricing.toPriceInCurrency(configurablePricing.contextPrice) as T,
                    configurablePricing.toPriceInCurrency(configurablePricing.generationPrice) as T,
                    configurablePricing.cacheReadPrice?.let { configurablePricing.toPriceInCurrency(it) as T },
                    configurablePricing.thinkingPrice?.let { configurablePricing.toPriceInCurrency(it) as T },
                )

                ConfigurablePricing.PricingRange.PER_THOUSAND -> perThousand(
                    configurablePricing.toPriceInCurrency(configurablePricing.contextPrice) as T,
                    configurablePricing.toPriceInCurrency(configurablePricing.generationPrice) as T,
                    configurablePricing.cacheReadPrice?.let { configurablePricing.toPriceInCurrency(it) as T },
                    configurablePricing.thinkingPrice?.let { configurablePricing.toPriceInCurrency(it) as T }
                )

                ConfigurablePricing.PricingRange.PER_TOKEN -> OpenAILLMPricing(
                    configurablePricing.toPriceInCurrency(configurablePricing.contextPrice) as T,
                    configurablePricing.toPriceInCurrency(configurablePricing.generationPrice) as T,
                    configurablePricing.cacheReadPrice?.let { configurablePricing.toPriceInCurrency(it) as T },
                    configurablePricing.thinkingPrice?.let { configurablePricing.toPriceInCurrency(it) as T }
                )
            }
        }
    }

    /**
     * Cache-read tokens are treated as part of the context count and thinking tokens as part of
     * the generation count. For example, context 1000 with cacheRead 200 bills 800 at the context
     * rate and 200 at the cache rate; generation 500 with thinking 300 bills 200 and 300.
     */
    override fun estimate(tokens: LLMTokens): BudgetInfo<T> {
        // Failed checks surface as a PricingException wrapping the IllegalArgumentException
        if (tokens.cacheWrite != 0) {
            val message = "Cache read tokens are not supported by BasicLLMPricing"
            throw PricingException(message, IllegalArgumentException(message))
        }

        // Zero or negative cache-read counts give a null cacheReadPrice rather than a zero charge.
        val cacheReadEstimate = if (tokens.cacheRead > 0) {
            if (cacheReadContext == null) {
                val message = "Cache read context price is not set"
                throw PricingException(message, IllegalArgumentException(message))
            }
            cacheReadContext.estimate(tokens.cacheRead)
        } else {
            null
        }

        // A positive thinking count with no thinking rate fails instead of being billed as
        // generation.
        val thinkingEstimate = if (tokens.thinking > 0) {
            if (thinking == null) {
                val message = "Thinking price is not set"
                throw PricingException(message, IllegalArgumentException(message))
            }
            thinking.estimate(tokens.thinking)
        } else {
            null
        }

        return BudgetInfo(
            context.estimate(tokens.context - tokens.cacheRead),
            generation.estimate(tokens.generation - tokens.thinking),
            cacheReadPrice = cacheReadEstimate,
            thinkingPrice = thinkingEstimate
        )
    }
}

/**
 * Each rate's price is converted with Credit.credit; rates that are null stay null in the result.
 */
fun <T : Money<T>> OpenAILLMPricing<T>.toCreditPricing(): LLMPricing<Credit> = OpenAILLMPricing(
    Credit.credit(context.price),
    Credit.credit(generation.price),
    cacheReadContext?.price?.let { Credit.credit(it) },
    thinking?.price?.let { Credit.credit(it) },
)

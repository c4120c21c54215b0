package ai.grazie.model.llm.bdg.pricing

import ai.grazie.model.bdg.price.ResourcePricing
import ai.grazie.utils.mpp.money.Money

/**
 * The tokens of one request: [context] (including [cacheRead] and [cacheWrite] ones) and [generation]
 * (including [thinking] ones).
 */
public data class LLMTokens(
    val context: Int,
    val generation: Int,
    val cacheRead: Int = 0,
    val cacheWrite: Int = 0,
    val thinking: Int = 0,
)

/**
 * What a request costs, by part; a part without a price is null.
 */
public data class BudgetInfo<T : Money<T>>(
    val inputPrice: T?,
    val outputPrice: T?,
    val cacheReadPrice: T? = null,
    val thinkingPrice: T? = null,
    val cacheWritePrice: T? = null,
    val cacheWriteEphemeral5mPrice: T? = null,
    val cacheWriteEphemeral1hPrice: T? = null,
    val serverToolWebFetchPrice: T? = null,
    val serverToolWebSearchPrice: T? = null,
)

/**
 * Nulls are skipped, e.g. 2, null, 3 gives 5. All null, or nothing at all, gives null rather than
 * zero.
 */
private fun <T : Money<T>> sum(vararg prices: T?): T? = prices.filterNotNull().reduceOrNull { a, b -> a + b }

/** The cost of the context: input and cache reads and writes; null when none is priced. */
public fun <T : Money<T>> BudgetInfo<T>.context(): T? =
    sum(inputPrice, cacheReadPrice, cacheWritePrice, cacheWriteEphemeral5mPrice, cacheWriteEphemeral1hPrice)

/** The cost of the generated output, thinking included; null when none is priced. */
public fun <T : Money<T>> BudgetInfo<T>.generation(): T? = sum(outputPrice, thinkingPrice)

/** The cost of the server tools used; null when none is priced. */
public fun <T : Money<T>> BudgetInfo<T>.tools(): T? = sum(serverToolWebFetchPrice, serverToolWebSearchPrice)

/**
 * How a model prices the tokens of a request.
 */
public interface LLMPricing<T : Money<T>> {
    // Every part of the result that this pricing has no rate for is left null.
    public fun estimate(tokens: LLMTokens): BudgetInfo<T>
}

/**
 * One price per [context] token and one per [generation] token.
 */
public class LLMPerTokenPricing<T : Money<T>>(
    public val context: ResourcePricing<T>,
    public val generation: ResourcePricing<T>,
) : LLMPricing<T> {
    /**
     * Only input and output prices are set. Cache reads and writes are priced at the context rate
     * because LLMTokens counts them in context, and thinking at the generation rate.
     */
    override fun estimate(tokens: LLMTokens): BudgetInfo<T> =
        BudgetInfo(context.estimate(tokens.context), generation.estimate(tokens.generation))
}

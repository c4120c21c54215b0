package ai.grazie.llm.profile

import ai.grazie.llm.provider.openai.profile.OpenAILLMPricing
import ai.grazie.llm.provider.openai.profile.toCreditPricing
import ai.grazie.model.llm.bdg.pricing.LLMPricing
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.money.Money
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import java.math.BigDecimal

/**
 * Prices of a profile as configured: decimal strings (underscores allowed, e.g. "0.000_01") in [currency],
 * each per token, per thousand or per million tokens as [range] says. A null price means that kind of token has
 * no rate; the extended prices apply past a long-context threshold.
 */
class ConfigurablePricing(
    val generationPrice: String,
    val generationExtendedPrice: String? = null,
    val contextPrice: String,
    val contextExtendedPrice: String? = null,
    val cachedContextPrice: String? = null,
    val cachedContextExtendedPrice: String? = null,
    val cacheReadPrice: String? = null,
    val cacheWritePrice: String? = null,
    val thinkingPrice: String? = null,
    val currency: Currency,
    val range: PricingRange,
) {
    enum class Currency { DOLLAR, YUAN }

    /**
     * This says how many tokens one configured price is for.
     */
    enum class PricingRange { PER_TOKEN, PER_THOUSAND, PER_MILLION }

    enum class PriceType { GENERATION, CONTEXT, CACHED_CONTEXT, CACHE_READ, CACHE_WRITE, THINKING }

    /**
     * An amount of a [currency].
     */
    data class Price(override val amount: FixedPrecisionFloat, val currency: Currency) : Money<Price>() {
        /**
         * The currency is kept when the amount changes, so arithmetic on a Price never switches
         * currency.
         */
        override fun with(amount: FixedPrecisionFloat): Price = Price(amount, currency)
    }

    /** The configured [price] string as an amount of [currency]. */
    fun toPriceInCurrency(price: String): Price = Price(FixedPrecisionFloat(BigDecimal(price.replace("_", ""))), currency)

    /** The per-token pricing in credits, one credit per unit of the currency. */
    fun toLLMPricing(): LLMPricing<Credit> = OpenAILLMPricing.fromConfigurablePricing<Price>(this).toCreditPricing()
}

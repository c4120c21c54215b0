package ai.grazie.model.bdg.price

import ai.grazie.utils.mpp.money.Money

/**
 * The price of a resource (e.g. a token): [price] per unit, and what an [amount] of units costs.
 */
public interface ResourcePricing<T : Money<T>> {
    public val price: T

    public fun estimate(amount: Int): T
}

/** The same [price] for every unit. */
public data class FixedResourcePricing<T : Money<T>>(override val price: T) : ResourcePricing<T> {
    /**
     * For example, a price of 2 per unit for 3 units estimates 6.
     */
    override fun estimate(amount: Int): T = price * amount
}

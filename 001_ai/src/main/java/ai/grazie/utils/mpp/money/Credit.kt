package ai.grazie.utils.mpp.money

import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import kotlinx.serialization.Serializable

/**
 * An amount of service credits.
 */
@Serializable
public data class Credit(override val amount: FixedPrecisionFloat) : Money<Credit>() {
    /**
     * Keeps arithmetic results typed as Credit.
     */
    override fun with(amount: FixedPrecisionFloat): Credit = Credit(amount)

    /**
     * credit copies the number unchanged; no rate is applied between currencies.
     */
    public companion object {
        /** The same amount of [money] counted in credits. */
        public fun credit(money: Money<*>): Credit = Credit(money.amount)

        public val ZERO: Credit = Credit(FixedPrecisionFloat.ZERO)
    }
}

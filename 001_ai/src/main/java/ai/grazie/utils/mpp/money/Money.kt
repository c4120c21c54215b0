package ai.grazie.utils.mpp.money

import ai.grazie.utils.mpp.number.FixedPrecisionFloat

/**
 * An exact amount of some currency [T]; arithmetic keeps the currency.
 */
public abstract class Money<T : Money<T>> : Comparable<T> {
    public abstract val amount: FixedPrecisionFloat

    /** The same currency with another [amount]. */
    protected abstract fun with(amount: FixedPrecisionFloat): T

    /**
     * Both sides share T, so mixing currencies does not compile.
     */
    public operator fun plus(other: T): T = with(amount + other.amount)
    public operator fun minus(other: T): T = with(amount - other.amount)
    public operator fun times(n: Int): T = with(amount * n)

    /** This amount divided by 10^[n], e.g. a per-thousand price to a per-unit one with n = 3. */
    public fun shr(n: Int): T = with(amount.shr(n))

    /**
     * Compares by value only, so 1.0 and 1.00 are equal here.
     */
    override fun compareTo(other: T): Int = amount.compareTo(other.amount)
}

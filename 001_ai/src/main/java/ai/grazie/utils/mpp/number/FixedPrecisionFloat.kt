/*
 * Wraps a BigDecimal in an inline class for exact arithmetic. The value is written through
 * BigDecimalSerializer as a plain, exact number.
 */
package ai.grazie.utils.mpp.number

import ai.grazie.utils.json.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * An exact decimal number.
 */
@Serializable
@JvmInline
public value class FixedPrecisionFloat(@Serializable(BigDecimalSerializer::class) public val value: BigDecimal) : Comparable<FixedPrecisionFloat> {
    public operator fun plus(other: FixedPrecisionFloat): FixedPrecisionFloat = FixedPrecisionFloat(value + other.value)
    public operator fun minus(other: FixedPrecisionFloat): FixedPrecisionFloat = FixedPrecisionFloat(value - other.value)
    /**
     * The scale of value is kept, e.g. 1.50 times 3 gives 4.50.
     */
    public operator fun times(n: Int): FixedPrecisionFloat = FixedPrecisionFloat(value * BigDecimal(n))

    /** This number divided by 10^[n]. */
    public fun shr(n: Int): FixedPrecisionFloat = FixedPrecisionFloat(value.movePointLeft(n))

    public fun asDouble(): Double = value.toDouble()

    /**
     * compareTo ignores scale, so 1.0 and 1.00 compare as equal, yet equality, which comes from
     * BigDecimal.equals, tells them apart.
     */
    override fun compareTo(other: FixedPrecisionFloat): Int = value.compareTo(other.value)

    override fun toString(): String = value.toPlainString()

    public companion object {
        public val ZERO: FixedPrecisionFloat = FixedPrecisionFloat(BigDecimal.ZERO)
    }
}

public fun FixedPrecisionFloat.Companion.of(value: BigDecimal): FixedPrecisionFloat = FixedPrecisionFloat(value)

/**
 * valueOf goes through the double's shortest decimal string, so 0.1 becomes exactly 0.1 and not
 * its binary expansion.
 */
public fun FixedPrecisionFloat.Companion.of(value: Double): FixedPrecisionFloat = FixedPrecisionFloat(BigDecimal.valueOf(value))

public fun FixedPrecisionFloat.toBigDecimal(): BigDecimal = value

package ai.grazie.code.agents.core

/** Whether the value is greater than zero. */
fun Long.isPositive(): Boolean = this > 0

/** Whether the number is greater than zero. */
fun isPositive(value: Number): Boolean = value.toDouble() > 0

/** Throws an IllegalArgumentException with the result of [lazyMessage] unless [value] is greater than zero. */
inline fun requirePositive(value: Number, lazyMessage: () -> Any) {
    // Any numeric type is compared as a Double. NaN fails, because NaN > 0 is false.
    require(isPositive(value), lazyMessage)
}

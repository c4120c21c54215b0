package ai.grazie.code.agents.core

/** Whether the value is greater than zero. */
fun Long.isPositive(): Boolean = this > 0

/*
 * Base for event fields that also carry a rule id; two such fields are equal, and hash alike, when
 * their name, evaluated description and rule id all match.
 */
package com.jetbrains.ml.api.logs

abstract class PrimitiveEventField<out T> : EventField<T>() {
  abstract val ruleId: String?

  override fun toString(): String {
    val description = lazyDescription?.invoke()
    return "EventField($name, description='$description', ruleId='$ruleId')"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PrimitiveEventField<*>

    if (name != other.name) return false
    // Both description lambdas are invoked and their strings compared, so distinct lambdas that
    // produce the same text still count as equal.
    if (lazyDescription?.invoke() != other.lazyDescription?.invoke()) return false
    if (ruleId != other.ruleId) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + (lazyDescription?.invoke()?.hashCode() ?: 0)
    result = 31 * result + (ruleId?.hashCode() ?: 0)
    return result
  }
}

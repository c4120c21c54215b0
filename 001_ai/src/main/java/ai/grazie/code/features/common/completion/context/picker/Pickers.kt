package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.scorer.MetricKey

/**
 * Chooses, from all scored candidates, the contexts to hand on, in the order to hand them on.
 */
interface ContextPicker<in Path> {
    fun <P : Path> pick(contexts: List<CollectedContext<P>>): List<CollectedContext<P>>
}

private object AllContextPicker : ContextPicker<Any?> {
    /**
     * Returns the very list it was given.
     */
    override fun <P> pick(contexts: List<CollectedContext<P>>): List<CollectedContext<P>> = contexts
}

/**
 * Keeps every candidate in the order found; always the same instance.
 */
fun allContextPicker(): ContextPicker<Any?> = AllContextPicker

/**
 * The contexts of [type]: all in the order found, or in descending [comparator] order when one is
 * given, at most [limit] when one is given.
 */
class ByContextTypePicker(
    val type: ContextType,
    val comparator: Comparator<CollectedContext<*>>? = null,
    val limit: Int? = null,
) : ContextPicker<Any?> {
    override fun <P> pick(contexts: List<CollectedContext<P>>): List<CollectedContext<P>> {
        val ofType = contexts.filter { it.type == type }
        // reversed() gives descending order. sortedWith is stable, so ties keep the order they
        // were found in.
        val sorted = comparator?.let { ofType.sortedWith(it.reversed()) } ?: ofType
        // A limit of 0 gives an empty list; a negative limit makes take throw.
        return limit?.let { sorted.take(it) } ?: sorted
    }
}

/**
 * Of the contexts scored by [metricKey]: the first [preSortLimit], those at or above [threshold],
 * by descending score, at most [postSortLimit]. Null limits and threshold leave that step out.
 */
class MetricFilteringSortingPicker(
    val metricKey: MetricKey<Double>,
    val threshold: Double? = null,
    val preSortLimit: Int? = null,
    val postSortLimit: Int? = null,
) : ContextPicker<Any?> {
    override fun <P> pick(contexts: List<CollectedContext<P>>): List<CollectedContext<P>> {
        // Unscored contexts are dropped before preSortLimit, so it counts scored ones only.
        // Example: preSortLimit 2 over [unscored, 0.9, 0.1, 0.5] keeps 0.9 and 0.1.
        val scored = contexts.filter { it[metricKey] != null }
        return (preSortLimit?.let { scored.take(it) } ?: scored)
            .filter { threshold == null || it[metricKey]!! >= threshold }
            .sortedByDescending { it[metricKey]!! }
            .let { sorted -> postSortLimit?.let { sorted.take(it) } ?: sorted }
    }
}

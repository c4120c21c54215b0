/*
 * Drops map entries whose key equals excludingPackage and forwards the rest.
 */
package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

class PackageFilteringCollector<T>(
    private val collector: FlowCollector<T>,
    private val excludingPackage: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a Map.Entry throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        if ((value as Map.Entry<String, *>).key != excludingPackage) {
            collector.emit(value)
        }
    }
}

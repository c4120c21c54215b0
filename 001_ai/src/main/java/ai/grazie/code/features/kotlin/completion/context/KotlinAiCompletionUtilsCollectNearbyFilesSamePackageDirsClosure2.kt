/*
 * Wraps one parent directory as a suspending block that emits that directory to the collector each
 * time the block is invoked.
 */
package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

/**
 * Кладет родительскую папку в [FlowCollector].
 */
internal class KotlinAiCompletionUtilsCollectNearbyFilesSamePackageDirsClosure2<P>(
    private val parentDir: P,
) : suspend (FlowCollector<P>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<P>) {
        collector.emit(parentDir)
    }
}

package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 * Settings of the TF-IDF strategy: which nearby files are candidates, the lowest score kept, and
 * how many of the nearest candidates are scored (null: all).
 */
data class TFIDFStrategyConfiguration(
    val pathCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val tfidfThreshold: Double = 0.0,
    val preSortLimit: Int? = null,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.java.completion.context.path.JavaImportedPathCollector
import kotlin.time.Duration

/** Settings of the Java package-distance strategy. */
data class JavaPackageDistanceStrategyConfiguration(
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/** Settings of the Java current-package declarations strategy. */
data class JavaPackageDeclarationsStrategyConfiguration(
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)

/** Settings of the Java imported-declarations strategy. */
data class JavaImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * A new configuration is built from this class's limits on each read. The named arguments
     * leave the first setting at its default, while the combined strategies below pass true there.
     */
    val pathCollectorConfiguration: JavaImportedPathCollector.Configuration
        get() = JavaImportedPathCollector.Configuration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        )
}

/** Settings of the Java current-package plus imported declarations strategy. */
data class JavaPackageAndImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /** The current package is already covered by the package collector, so imports skip it. */
    val pathCollectorConfiguration: JavaImportedPathCollector.Configuration
        get() = JavaImportedPathCollector.Configuration(true, searchEverywhereLimit, searchEverywhereTimeout)
}

/**
 * Settings of the Java IoU strategy: nearby, current-package and imported files, kept when their
 * line IoU with the origin is at least [iouThreshold].
 */
data class JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = JavaImportedPathCollector.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val iouThreshold: Double = 0.0,
    val preSortLimit: Int = Int.MAX_VALUE,
    val postSortLimit: Int = Int.MAX_VALUE,
    val pathDistanceCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * This is true for the same reason as in the package-and-imported strategy: the package
     * collector already covers the current package. Only the search bounds reach this collector,
     * and iouThreshold does not. The default iouThreshold of 0.0 drops no file, since IoU is never
     * negative.
     */
    val importedPathCollectorConfiguration: JavaImportedPathCollector.Configuration
        get() = JavaImportedPathCollector.Configuration(true, searchEverywhereLimit, searchEverywhereTimeout)
}

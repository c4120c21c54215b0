/*
 * Holds the settings of the Kotlin context-collection strategies. Each one carries the common
 * strategy settings plus a search-everywhere limit and timeout, and getters repack those two
 * bounds into the configuration types of the current-package and imported path collectors. The
 * getters build a new object on every read, so a copy with other bounds changes what the
 * collectors receive. The package collector configuration takes limit then timeout by position,
 * while the three-argument imported collector configuration takes a leading true before them.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.kotlin.completion.context.path.KotlinImportedPathCollector
import ai.grazie.code.features.kotlin.completion.context.path.KotlinPackagePathCollectorConfiguration
import kotlin.time.Duration

/** Settings of the Kotlin package-distance strategy; the search bounds go to its path collector. */
data class KotlinPackageDistanceStrategyConfiguration(
    val searchEverywhereLimit: Int = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * The defaults come from KotlinPackagePathCollectorConfiguration itself, so an unchanged
     * strategy yields that class's own bounds, a limit of 50 and a timeout of 300 ms.
     */
    val pathCollectorConfiguration: KotlinPackagePathCollectorConfiguration
        get() = KotlinPackagePathCollectorConfiguration(searchEverywhereLimit, searchEverywhereTimeout)
}

/** Settings of the Kotlin current-package declarations strategy. */
data class KotlinPackageDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * Built the same way as the package-distance getter, with limit first and timeout second,
     * matching the positional order of the package collector configuration.
     */
    val pathCollectorConfiguration: KotlinPackagePathCollectorConfiguration
        get() = KotlinPackagePathCollectorConfiguration(searchEverywhereLimit, searchEverywhereTimeout)
}

/** Settings of the Kotlin imported-declarations strategy. */
data class KotlinImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * Named arguments set only the two bounds, so the imported collector's other parameters,
     * including its leading flag, keep their own defaults, unlike the combined strategies below.
     */
    val pathCollectorConfiguration: KotlinImportedPathCollector.Configuration
        get() = KotlinImportedPathCollector.Configuration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        )
}

/** Settings of the Kotlin current-package plus imported declarations strategy. */
data class KotlinPackageAndImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * Takes the same two bounds as the imported collector configuration, so one limit and one
     * timeout govern both the current-package search and the imported search.
     */
    val currentPackagePathCollectorConfiguration: KotlinPackagePathCollectorConfiguration
        get() = KotlinPackagePathCollectorConfiguration(searchEverywhereLimit, searchEverywhereTimeout)

    /** The current package is already covered by the package collector, so imports skip it. */
    val importedPathCollectorConfiguration: KotlinImportedPathCollector.Configuration
        get() = KotlinImportedPathCollector.Configuration(true, searchEverywhereLimit, searchEverywhereTimeout)
}

/**
 * Settings of the Kotlin IoU strategy: nearby, current-package and imported files, kept when their
 * line IoU with the origin is at least [iouThreshold].
 */
data class KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
    val searchEverywhereLimit: Int = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val iouThreshold: Double = 0.0,
    val preSortLimit: Int = Int.MAX_VALUE,
    val postSortLimit: Int = Int.MAX_VALUE,
    val pathDistanceCollectorConfiguration: PathCollector.Configuration = PathCollector.Configuration(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * The iouThreshold and both sort limits are not part of either collector configuration. With
     * the defaults, a threshold of 0.0 drops no file, since an IoU is never negative, and
     * Int.MAX_VALUE leaves both limits effectively unbounded.
     */
    val currentPackagePathCollectorConfiguration: KotlinPackagePathCollectorConfiguration
        get() = KotlinPackagePathCollectorConfiguration(searchEverywhereLimit, searchEverywhereTimeout)

    /**
     * Same positional call as in the combined strategy, so both strategies pass the same flag and
     * bounds to the imported collector.
     */
    val importedPathCollectorConfiguration: KotlinImportedPathCollector.Configuration
        get() = KotlinImportedPathCollector.Configuration(true, searchEverywhereLimit, searchEverywhereTimeout)
}

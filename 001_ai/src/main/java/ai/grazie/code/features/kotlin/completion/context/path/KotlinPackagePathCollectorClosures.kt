package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The Kotlin files of [upstream], by the language provider of [owner]. */
internal class KotlinCurrentPackagePathCollectorEmitPathsInlinedFilterClosure<Path>(
    private val upstream: Flow<Path>,
    private val owner: KotlinCurrentPackagePathCollector<Path>,
) : Flow<Path> {
    /**
     * This flow is cold: each collect re-collects the upstream and filters paths as they arrive,
     * without buffering them.
     */
    override suspend fun collect(collector: FlowCollector<Path>) = upstream.collect(LanguageFilterCollector(collector, owner))
}

/** The paths of [upstream] as "Package" context paths. */
internal class KotlinCurrentPackagePathCollectorEmitPathsInlinedMapClosure<Path>(
    private val upstream: Flow<Path>,
) : Flow<ContextPath<Path>> {
    /**
     * Paths keep their upstream order, and each one becomes one context path.
     */
    override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) = upstream.collect(ContextPathCollector(collector))
}

/** The Kotlin files of [upstream], by the language provider of [owner]. */
internal class KotlinPackageDistancePathCollectorEmitPathsInlinedFilterClosure<Path>(
    private val upstream: Flow<Path>,
    private val owner: KotlinPackageDistancePathCollector<Path>,
) : Flow<Path> {
    /**
     * This is the same filter as the current-package collector's, but the check goes through the
     * package-distance collector as owner.
     */
    override suspend fun collect(collector: FlowCollector<Path>) =
        upstream.collect(PackageDistanceLanguageFilterCollector(collector, owner))
}

/** The paths of [upstream] as "PackageDistance" context paths. */
internal class KotlinPackageDistancePathCollectorEmitPathsInlinedMapClosure<Path>(
    private val upstream: Flow<Path>,
) : Flow<ContextPath<Path>> {
    /**
     * Order is kept, and each path yields one context path.
     */
    override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) = upstream.collect(ContextPathMapCollector(collector))
}

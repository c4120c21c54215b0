/*
 * Adapts one UsageInfo into a cold flow for resolveCalls' flatMapMerge. It carries the shared
 * resolve provider, the resolver and the reference definitions into each per-usage flow.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.ml.fuzzy.resolve.dataset.IJDataPoint
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo

import java.nio.file.Path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Turns a single usage into a flow of resolved data points
internal class LLMDummyResolverResolveCallsClosure2(
    private val projectRoot: Path,
    private val dummyResolveProvider: DummyResolveProvider<Path, Path>,
    private val resolver: LLMDummyResolver,
    private val ijUsages: Map<String, IJDataPoint>?
) : suspend (UsageInfo) -> Flow<LLMFuzzyResolveDataPoint> {

    /**
     * Called once per usage. Because flow is cold, the closure passed to it runs only when
     * flatMapMerge collects this flow.
     */
    override suspend fun invoke(usageInfo: UsageInfo): Flow<LLMFuzzyResolveDataPoint> =
        flow(LLMDummyResolverResolveCallsClosure2x1(projectRoot, usageInfo, dummyResolveProvider, resolver, ijUsages))
}

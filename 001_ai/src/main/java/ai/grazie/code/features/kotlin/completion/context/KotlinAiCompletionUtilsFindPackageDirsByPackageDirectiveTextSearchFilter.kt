/*
 * Builds a collector that forwards only the items whose package name, as reported by the provider,
 * equals the given name.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.PackageProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Сравнивает имя пакета по директиве.
 */
internal fun <P> KotlinAiCompletionUtils.createPackageDirsByPackageDirectiveTextSearchFilter(
    unsafeFlow: FlowCollector<P>,
    provider: PackageProvider<P>,
    packageName: String,
): FlowCollector<P> = FlowCollector {
    val packageScore = provider.getPackageName(it)
    // The comparison is an exact, case-sensitive string match, and items that don't match are
    // dropped.
    if (packageScore == packageName) unsafeFlow.emit(it)
}

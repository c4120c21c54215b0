package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.components
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Пропускает дальше только те пути, у которых последние сегменты
 * совпадают с последними сегментами целевой папки.
 */
internal fun <P, C> KotlinAiCompletionUtils.findPackageDirsByFilePathSearchFilter(
    unsafeFlow: FlowCollector<P>,
    fs: FileSystemProvider.ReadOnly<P>,
    diffsTarget: List<C>,
): FlowCollector<P> {
    // Only the overlapping tail is compared: zip stops at the shorter list, so an empty target or
    // a shorter path passes everything that matches.
    return FlowCollector { value ->
        val diff = value.components(fs).asReversed().zip(diffsTarget.asReversed()).all { (a, b) -> a == b }
        // Non-matching paths are dropped without signal; matches reach the downstream collector
        // unchanged.
        if (diff) unsafeFlow.emit(value)
    }
}

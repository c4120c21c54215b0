package ai.grazie.code.features.kotlin.completion.context

import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Получает родительскую папку и передает её дальше, если она есть.
 */
internal fun <P> KotlinAiCompletionUtils.findPackageDirsByPackageDirectiveTextSearchMapNotNull(
    unsafeFlow: FlowCollector<P>,
    fs: FileSystemProvider.ReadOnly<P>,
): FlowCollector<P> {
    // Roots without a parent are skipped, so this collector can emit fewer values than it
    // receives.
    return FlowCollector { value ->
        fs.parent(value)?.let { unsafeFlow.emit(it) }
    }
}

package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.ImportedQualifiedName
import kotlinx.coroutines.flow.FlowCollector

/**
 * Преобразует импорт в пару, где первый параметр - пакет, второй - объявление,
 * и пропускает импорты, для которых пару получить не удалось.
 */
internal fun KotlinAiCompletionUtils.createGroupImportsByPackageMapNotNull(
    unsafeFlow: FlowCollector<Pair<String, String>>
): FlowCollector<ImportedQualifiedName> = FlowCollector { value ->
    extractPackageAndDeclaration(value)?.let { unsafeFlow.emit(it) }
}

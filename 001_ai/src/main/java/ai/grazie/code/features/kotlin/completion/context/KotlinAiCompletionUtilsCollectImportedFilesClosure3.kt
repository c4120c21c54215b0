/*
 * Turns one package entry of an import map into a flow of file paths. The key is split on dots
 * into package segments, and each imported name is resolved from fileAddress, with all results
 * merged concurrently.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.ImportedQualifiedName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge

internal class KotlinAiCompletionUtilsCollectImportedFilesClosure3<Path>(
    private val importsResolver: KotlinImportsResolver<Path>,
    private val fileAddress: Path,
) : suspend (Map.Entry<String, List<String>>) -> Flow<Path> {
    override suspend operator fun invoke(entry: Map.Entry<String, List<String>>): Flow<Path> {
        val packagePath = entry.key
        val imports = entry.value
        // For example, "a.b" becomes ["a", "b"].
        val packageList = packagePath.split('.')
        // Because flatMapMerge interleaves the inner flows, the order of paths does not follow the
        // order of imports.
        return imports.asFlow().flatMapMerge { declarationName ->
            val declaration = ImportedQualifiedName(packageList, declarationName)
            // Maps each resolved source position to its path
            KotlinAiCompletionUtilsCollectImportedFilesInvokeSuspendInlinedMapClosure3x1x1(
                importsResolver.resolve(fileAddress, declaration)
            )
        }
    }
}

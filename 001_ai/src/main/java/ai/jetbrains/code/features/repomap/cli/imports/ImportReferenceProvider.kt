/*
 * Adapts an ImportsProvider into a ReferenceProvider, so that import lists can be combined with
 * other reference providers. Applicability and collection are forwarded directly to the wrapped
 * provider.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.ReferenceProvider
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

class ImportReferenceProvider(private val importsProvider: ImportsProvider<Path>) :
    ReferenceProvider<Path, ImportedQualifiedName> {
    override suspend fun isApplicable(context: Path): Boolean = importsProvider.isApplicable(context)

    override suspend fun collectReferences(context: Path): Flow<ImportedQualifiedName> =
        importsProvider.collectImports(context)

    /**
     * The context is ignored, and the text is just the import's name.
     */
    override suspend fun text(context: Path, reference: ImportedQualifiedName): String? = reference.name
}

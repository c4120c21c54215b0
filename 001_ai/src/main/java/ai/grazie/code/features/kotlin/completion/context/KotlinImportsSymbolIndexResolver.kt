/*
 * Resolves a Kotlin import reference to declaration positions in other files. The reference is
 * split into a package and a declaration name. Definitions with that name are streamed from the
 * definitions provider and then filtered by file, file size and package. isApplicable accepts only
 * paths that the language provider reports as Kotlin.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class KotlinImportsSymbolIndexResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>,
    private val configuration: Configuration = Configuration()
) : ResolveProvider<Path, ImportedQualifiedName> {

    /**
     * Because the size check uses a strict less-than, a file whose size equals fileSizeLimit is
     * excluded.
     */
    data class Configuration(val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT) {
        companion object {
            const val DEFAULT_FILE_SIZE_LIMIT: Long = 1024 * 1024 // 1 MiB
        }
    }

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == Language.Kotlin
    }

    /**
     * The filters run in order on each emitted definition, so size and package lookups happen only
     * for definitions outside path. The package must match exactly, not by prefix.
     */
    override suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> {
        // A reference that cannot be split yields an empty flow instead of an error.
        val (packagePath, declarationName) = KotlinAiCompletionUtils.extractPackageAndDeclaration(reference)
            ?: return emptyFlow()

        // Keep definitions from other files that are small enough and live in the imported package
        return definitionsProvider.getDefinitions(
            declarationName
        ).filter { it.path != path }
            .filter { fs.size(it.path) < configuration.fileSizeLimit }
            .filter { packageProvider.getPackageName(it.path) == packagePath }
            .map { it }
    }
}

/*
 * Resolves a Java import to the source positions where its declaration is defined. First it splits
 * the reference into a package path and a declaration name. Then it looks up definitions of that
 * name and wraps the resulting flow in successive stages that are given the requesting path, this
 * resolver and the package path. The filter collectors in this package read fs, packageProvider
 * and configuration through the resolver.
 */
package ai.grazie.code.features.java.completion.context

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

class JavaImportsSymbolIndexResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    internal val packageProvider: PackageProvider<Path>,
    private val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>,
    internal val configuration: Configuration = Configuration()
) : ResolveProvider<Path, ImportedQualifiedName> {
    /**
     * Applicability depends solely on the language the provider reports for the path.
     */
    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == Language.Java
    }

    override suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> {
        // A reference that can't be split yields an empty flow rather than an error.
        val packagePathAndDeclarationName = JavaAiCompletionUtils.extractPackageAndDeclaration(reference) ?: return emptyFlow()
        val (packagePath, declarationName) = packagePathAndDeclarationName

        // Drop definitions from the file itself, from oversized files and from other packages
        return definitionsProvider.getDefinitions(declarationName)
            .let { definitions -> JavaImportsSymbolIndexResolverResolveInlinedFilterClosure(definitions, path) }
            .let { definitions -> JavaImportsSymbolIndexResolverResolveInlinedFilterClosure2(definitions, this) }
            .let { definitions -> JavaImportsSymbolIndexResolverResolveInlinedFilterClosure3(definitions, this, packagePath) }
            .let { definitions -> JavaImportsSymbolIndexResolverResolveInlinedMapClosure(definitions) }
    }

    /**
     * fileSizeLimit is compared directly against fs.size of each definition's file.
     */
    data class Configuration(
        val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT
    ) {
        companion object {
            /**
             * 1024 × 1024 = 1048576; only files strictly smaller than this pass the size filter.
             */
            const val DEFAULT_FILE_SIZE_LIMIT = 1024L * 1024L // 1 MB
        }
    }
}

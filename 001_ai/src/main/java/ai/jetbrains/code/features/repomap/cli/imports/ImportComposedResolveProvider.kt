/*
 * Resolves an imported qualified name found in a file to source positions, covering Java, Kotlin
 * and Python. The constructor's providers are used to build three resolvers, which are combined in
 * a ComposedResolveProvider that both overrides forward to.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.JavaImportsResolver
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.KotlinImportsResolver
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ComposedResolveProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

/**
 * documentProvider is used only for the Java and Kotlin package providers. jvmPackageCache is
 * handed as one shared instance to both JVM resolvers. If the cache passed is a
 * FrozenSuspendableCache, any put, invalidate or clear call made through it fails with an error,
 * and getOrPut returns the stored list or the fallback list instead of running the loader.
 */
class ImportComposedResolveProvider(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Path>,
    private val jvmPackageCache: SuspendableCache<String, List<Path>>
) : ResolveProvider<Path, ImportedQualifiedName> {
    /**
     * The Java and Kotlin resolvers take the same arguments and differ only in their regex package
     * provider. The Python resolver uses the workspace provider and no package cache.
     */
    private val delegate = ComposedResolveProvider(
        listOf(
            JavaImportsResolver(
                languageProvider,
                fs,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                RegexJavaPackageProvider(documentProvider),
                jvmPackageCache
            ),
            KotlinImportsResolver(
                languageProvider,
                fs,
                textSearchProviderPlain,
                textSearchProviderRegex,
                fileSearch,
                RegexKotlinPackageProvider(documentProvider),
                jvmPackageCache
            ),
            PythonImportsResolver(
                fs,
                workspaceProvider,
                fileSearch,
                languageProvider
            )
        )
    )

    override suspend fun isApplicable(context: Path): Boolean = delegate.isApplicable(context)

    /**
     * Results arrive as a Flow of positions from the composed resolver.
     */
    override suspend fun resolve(context: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> =
        delegate.resolve(context, reference)
}

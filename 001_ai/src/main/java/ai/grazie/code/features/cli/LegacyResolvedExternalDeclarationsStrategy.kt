/*
 * Builds a legacy context-collection strategy over one project root for Java, Kotlin and Python
 * sources. A single cached syntax-node provider, built from per-language parser factories, is
 * shared by every symbol collector, local resolver and offset provider. The workspace walk is
 * limited by top-level dot-ignore rules plus an optional regex exclusion. Reference lookup,
 * declaration lookup and a lazily initialised resolve adapter are then handed, with the caller's
 * limits, to the library's strategy factory.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyResolvedExternalDeclarationsStrategy
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.JavaReferenceByOffsetProvider
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationByIdentifierOffsetProvider
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.KotlinReferenceByOffsetProvider
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationByIdentifierOffsetProvider
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.PythonReferenceByOffsetProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationByIdentifierOffsetProvider
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.model.ComposedDeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ComposedReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path
import kotlin.text.Regex
import kotlin.time.Duration

/** Create a context collection strategy based on a symbol index. */
suspend fun legacyResolvedExternalDeclarationsStrategy(
    root: Path,
    pathsToIgnore: Regex?,
    configurations: Map<String, Any?> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val languageProvider = JVMLanguageProvider

    // Each map value is a factory lambda, not a parser instance; when CachedSyntaxNodeProvider
    // calls these factories is up to that class.
    val parsers = buildMap {
        put(Language.java) { JavaParser() }
        put(Language.kotlin) { KotlinParser() }
        put(Language.python) { PythonParser() }
    }
    // Every collector and provider below takes this one instance, so parse results cached here are
    // shared across indexing, resolution and offset lookups.
    val syntaxNodeProvider = CachedSyntaxNodeProvider(
        languageProvider,
        JVMDocumentProvider,
        parsers,
    )

    val fileSystemProvider = JVMFileSystemProvider.ReadOnly
    // Only the given root is a workspace root, so both traversal and the symbol index built below
    // see files under it alone.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = run {
            // Ignore rules are read from dot-ignore files at the top level of the root and turned
            // into a traversal filter.
            val dotIgnoreFilter = createTopLevelDotIgnoreFilter(setOf(root), fileSystemProvider).toTraversalFilter()
            // When pathsToIgnore is null, TraversalFilter.any() stands in, so the combined filter
            // below reduces to the dot-ignore rules alone.
            val customIgnoreFilter = pathsToIgnore?.toExcludingTraversalFilter(setOf(root)) ?: TraversalFilter.any()
            // A path is traversed only if both filters accept it; a path matched by the regex is
            // skipped even if no dot-ignore rule excludes it.
            dotIgnoreFilter.and(customIgnoreFilter)
        },
    )

    /** Builds a resolve provider which can handle resolution through its underlying symbol index. */
    fun resolveProvider(): DummyResolveProvider<Path, Path> {
        // One symbol collector per supported language, all sharing the same syntax-node provider
        // and document provider.
        val symbolCollectors = buildList {
            add(
                JavaSymbolCollector(
                    languageProvider = JVMLanguageProvider,
                    documentProvider = JVMDocumentProvider,
                    syntaxNodeProvider = syntaxNodeProvider,
                ),
            )
            add(
                KotlinSymbolCollector(
                    languageProvider = JVMLanguageProvider,
                    documentProvider = JVMDocumentProvider,
                    syntaxNodeProvider = syntaxNodeProvider,
                ),
            )
            add(
                PythonSymbolCollector(
                    languageProvider = JVMLanguageProvider,
                    documentProvider = JVMDocumentProvider,
                    syntaxNodeProvider = syntaxNodeProvider,
                ),
            )
        }
        // The index reads through the read-only file system and walks only what the workspace
        // filter above lets through.
        val symbolIndex = SymbolIndex(
            fs = JVMFileSystemProvider.ReadOnly,
            languageProvider = JVMLanguageProvider,
            workspaceProvider = workspaceProvider,
            symbolCollectors = symbolCollectors,
        )
        // runBlocking keeps the calling thread blocked until the whole root is indexed, so the
        // provider returned below never sees a partially built index.
        runBlocking {
            symbolIndex.build(directory = root)
        }

        // Local resolvers cover in-file resolution, while the symbol index supplies definitions
        // found elsewhere in the workspace.
        val localProviders = buildList {
            add(
                JavaLocalResolveProvider(
                    languageProvider = JVMLanguageProvider,
                    documentProvider = JVMDocumentProvider,
                    syntaxNodeProvider = syntaxNodeProvider,
                ),
            )
            add(
                KotlinLocalResolveProvider(
                    languageProvider = JVMLanguageProvider,
                    documentProvider = JVMDocumentProvider,
                    syntaxNodeProvider = syntaxNodeProvider,
                ),
            )
            add(
                PythonLocalResolveProvider(
                    languageProvider = JVMLanguageProvider,
                    documentProvider = JVMDocumentProvider,
                    syntaxNodeProvider = syntaxNodeProvider,
                ),
            )
        }

        // Both the built index and the per-language local resolvers are combined here into a
        // provider that resolves by source offset.
        return DummyResolveProvider(
            definitionsProvider = symbolIndex,
            localResolveProviders = localProviders,
            languageProvider = JVMLanguageProvider,
            documentProvider = JVMDocumentProvider,
        )
    }

    // Listed in the order Java, Kotlin, Python; the composed provider below receives them in this
    // order.
    val referenceByOffsetProviders = listOf(
        JavaReferenceByOffsetProvider(
            languageProvider = languageProvider,
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        KotlinReferenceByOffsetProvider(
            languageProvider = languageProvider,
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        PythonReferenceByOffsetProvider(
            languageProvider = languageProvider,
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
    )

    // Wraps the per-language offset providers so the strategy can ask for references through a
    // single object.
    val referenceByRequestProvider = ComposedReferenceByRequestProvider(referenceByOffsetProviders)
    val declarationByIdentifierOffsetProviders = listOf(
        PsiJavaDeclarationByIdentifierOffsetProvider(
            languageProvider = languageProvider,
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        PsiKotlinDeclarationByIdentifierOffsetProvider(
            languageProvider = languageProvider,
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        PsiPythonDeclarationByIdentifierOffsetProvider(
            languageProvider = languageProvider,
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
    )

    // Same composition as for references, used by the strategy to find the declaration around an
    // identifier offset.
    val declarationByIdentifierOffsetProvider = ComposedDeclarationByIdentifierOffsetProvider(declarationByIdentifierOffsetProviders)

    // Adapts the offset-based resolver to the ResolveProvider contract over syntax nodes that the
    // strategy factory expects.
    val resolveProvider = object : ResolveProvider<Path, SyntaxNode> {
        // lazy with only an initializer uses synchronized mode, so concurrent first calls to
        // isApplicable or resolve build the index once and the others wait for it.
        private val impl by lazy(::resolveProvider) /* the symbol index is built on first use */

        override suspend fun isApplicable(location: Path): Boolean = impl.isApplicable(location)

        // Only the node's start offset is forwarded, so two nodes that begin at the same offset in
        // a file resolve identically.
        override suspend fun resolve(
            location: Path,
            reference: SyntaxNode,
        ): Flow<SourcePosition<Path>> = impl.resolve(location, reference.startOffset)
    }

    // Arguments are passed by position and must follow the factory's parameter order; the string
    // literal is the description label given to this strategy.
    val strategy = legacyResolvedExternalDeclarationsStrategy(
        fileSystemProvider,
        workspaceProvider,
        JVMDocumentProvider,
        referenceByRequestProvider,
        resolveProvider,
        declarationByIdentifierOffsetProvider,
        preScoreLimit,
        softTimeout,
        "references provided by crawling a file up",
        configurations,
    )

    return strategy
}

/*
 * Builds a repo map of references for a workspace snapshot in Java, JavaScript, Kotlin, Python and
 * TypeScript. buildRepoMapOnAllReferences gets an empty symbol index and a repo map from
 * createEmptyIndexAndRepoMapOnAllReferences. It fills the index from every snapshot file first,
 * then queues each file on the repo map and waits for it to finish. In the helper, one cached
 * syntax node provider is shared by all reference providers and symbol collectors. One
 * MutableSymbolIndex instance backs both reference resolution and definition lookup, so the index
 * has to be built before any file is processed.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.javascript.resolve.JavascriptSymbolCollector
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.features.typescript.resolve.TypescriptSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.asParser
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import ai.solromex.rag.base.files.JVMFileSystemProvider
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path
import kotlin.time.measureTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import org.jetbrains.annotations.TestOnly

/**
 * Suspends until both phases are finished, prints the file count and the time each phase took, and
 * returns the populated repo map.
 */
suspend fun buildRepoMapOnAllReferences(
  snapshot: WorkspaceSnapshot,
  cs: CoroutineScope,
  dispatcher: CoroutineDispatcher = Dispatchers.Default,
  concurrency: Int = RepoMap.DEFAULT_CONCURRENCY
): RepoMap<Path, SyntaxNode> {
  println(
    "Building a RepoMap on all references for ${snapshot.files.size} files. "
      + "Supported languages: Java, JavaScript, Kotlin, Python and TypeScript"
  )

  // The index is empty here, and the repo map already holds a reference to it, so anything the
  // build adds is visible to the repo map without any further wiring.
  val (symbolIndex, repoMap) = createEmptyIndexAndRepoMapOnAllReferences(snapshot.workspaceProvider, cs, dispatcher, concurrency)

  // Build the symbol index
  val symbolIndexTime = measureTime {
    // Runs to completion before the first processFile call, because references are resolved only
    // against this index; with files processed first, lookups would hit an empty or partial index.
    symbolIndex.build(snapshot.files.asFlow())
  }
  println("Symbol index has been built in $symbolIndexTime")

  // Build the repo map with the *computed* index
  val repoMapTime = measureTime {
    // Compute references from all files
    snapshot.files.forEach { repoMap.processFile(it) }
    // Wait for all requests to be done
    repoMap.waitForRequestedFilesToBeProcessed()
  }
  println("RepoMap has been built in $repoMapTime")

  return repoMap
}

/**
 * Creates an empty symbol index that can be filled in later and a
 * [buildRepoMapOnAllReferences]-like repo map using that index.
 */
@TestOnly
fun createEmptyIndexAndRepoMapOnAllReferences(
  workspaceProvider: WorkspaceProvider<Path>,
  cs: CoroutineScope,
  dispatcher: CoroutineDispatcher = Dispatchers.Default,
  concurrency: Int = RepoMap.DEFAULT_CONCURRENCY
): Pair<MutableSymbolIndex<Path>, RepoMap<Path, SyntaxNode>> {
  val languageProvider = JVMLanguageProvider
  val documentProvider = JVMDocumentProvider
  // Each language maps to a lambda that creates its parser, not to a parser instance, and a
  // language missing from this map has no parser here.
  val syntaxNodeProvider = CachedSyntaxNodeProvider(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    psiParsers = mapOf(
      Language.java to { JavaParser() },
      Language.javaScript to { JsxPsiParser().asParser() },
      Language.kotlin to { KotlinParser() },
      Language.python to { PythonParser() },
      Language.typeScript to { TxPsiParser().asParser() },
    ),
    250L
  )
  // Use [ReferenceProvider] to report references in source code
  val referenceProvider = ComposedReferenceProvider(listOf(
    JavaReferenceProviderForRepoMap(languageProvider, documentProvider, syntaxNodeProvider),
    JavascriptReferenceProviderForRepoMap(languageProvider, documentProvider, syntaxNodeProvider),
    KotlinReferenceProviderForRepoMap(languageProvider, documentProvider, syntaxNodeProvider),
    PythonReferenceProviderForRepoMap(languageProvider, documentProvider, syntaxNodeProvider),
    TypescriptReferenceProviderForRepoMap(languageProvider, documentProvider, syntaxNodeProvider)
  ))
  // Use [SymbolIndex] to resolve [referenceProvider] results and to also answer [RepoMap.findDefinitions] calls
  val symbolIndex = MutableSymbolIndex(
    symbolCollectors = listOf(
      JavaSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider),
      JavascriptSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider),
      KotlinSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider),
      PythonSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider),
      TypescriptSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider)
    ),
    fs = JVMFileSystemProvider.ReadOnly,
    languageProvider,
    workspaceProvider
  )
  // use [ResolveProvider] we don't need anything other than symbol index even for imports
  val resolverLanguageProvider = JVMLanguageProvider
  val resolverDocumentProvider = JVMDocumentProvider
  // Resolution is given the symbol index and an empty list and nothing else, so imports are
  // resolved through the same index rather than through the import resolvers.
  val resolveProvider = DummyResolveProvider(symbolIndex, emptyList(), resolverLanguageProvider, resolverDocumentProvider)
    .useNodeStartOffsetAsReference()

  // The same symbolIndex object is both returned to the caller for filling and passed as
  // definitionsProvider, so RepoMap.findDefinitions answers from whatever the caller builds into
  // it.
  return symbolIndex to RepoMap(
    referenceProvider = referenceProvider,
    resolveProvider = resolveProvider,
    fs = JVMFileSystemProvider.ReadOnly,
    cs = cs,
    dispatcher = dispatcher,
    concurrency = concurrency,
    definitionsProvider = symbolIndex
  )
}

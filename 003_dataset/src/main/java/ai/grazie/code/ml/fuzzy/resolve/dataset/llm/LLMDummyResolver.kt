/*
 * Builds a fuzzy-resolution dataset for one project. run reads an optional file of reference
 * definitions and keys it by uniqueKey. It then streams the function-call file through a closure
 * that calls resolveCalls and writes each result to outputFile. resolveCalls builds a SymbolIndex
 * over the project from the per-language symbol collectors, wraps it with the local resolve
 * providers in a DummyResolveProvider, and sends each usage through a per-usage closure.
 * collectImports and extractSurroundingLines are text helpers for import lists and line snippets,
 * and fileToAstCache is the parse cache shared by every collector and provider created here.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr
import com.intellij.java.syntax.element.JavaSyntaxElementType
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.IJDataPoint
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingGoSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingJavaLocalResolveProvider
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingJavaSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingJavascriptLocalResolveProvider
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingJavascriptSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingKotlinLocalResolveProvider
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingKotlinSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingPythonLocalResolveProvider
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingPythonSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingRustSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingTypescriptLocalResolveProvider
import ai.grazie.code.ml.fuzzy.resolve.dataset.utils.CachingTypescriptSymbolCollector
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.math.max
import kotlin.math.min
import kotlin.time.measureTime

/**
 * Only direct children of ast are scanned, so imports nested inside functions or blocks are not
 * returned. Languages other than Java, Kotlin, Python, JavaScript and TypeScript yield an empty
 * list, and each import is returned as its source text.
 */
internal fun collectImports(ast: SyntaxNode, language: Language): List<String> {
    return when {
        // Java and Kotlin group their imports under an import-list node, so each statement is
        // taken from one level deeper than the file's own children.
        language == Language.Java -> ast.children()
            .filter { it.type == JavaSyntaxElementType.IMPORT_LIST }
            .flatMap {
                it.children()
                    .filter { it.type == JavaSyntaxElementType.IMPORT_STATEMENT }
            }

        language == Language.Kotlin -> ast.children()
            .filter { it.type == KtNodeTypes.IMPORT_LIST }
            .flatMap {
                it.children()
                    .filter { it.type == KtNodeTypes.IMPORT_DIRECTIVE }
            }

        // Python has no list node, so plain imports and from-imports are picked directly from the
        // top-level children, in source order.
        language == Language.python -> ast.children()
            .filter { it.type == PyElementTypes.IMPORT_STATEMENT || it.type == PyElementTypes.FROM_IMPORT_STATEMENT }

        language == Language.javaScript || language == Language.typeScript -> {
            ast.children()
                .filter { it.type == JSElementTypes.IMPORT_DECLARATION }
        }

        else -> emptySequence()
    }.map { it.getTextAsStr() }.toList()
}

class LLMDummyResolver(
    val fileToAstCache: ConcurrentHashMap<Path, SyntaxNode>,
    val projectRoot: Path,
    val projectName: String,
    val queriedLanguages: List<Language>,
    val functionCallsFile: Path,
    val outputFile: Path,
    val ijDefinitionsFile: Path?,
    val minDefinitions: Int,
    val maxDefinitions: Int,
    val labeledOnly: Boolean,
    val useDefaultValues: Boolean,
    val usageSnippetSize: Int,
    val definitionSnippetSize: Int,
    val returnSnippetSize: Int,
) {
    /**
     * Built once at construction, so a queried language with no collector makes the constructor
     * throw through the error branch of symbolCollector.
     */
    private val symbolCollectors: List<SymbolCollector<Path>> = queriedLanguages.map { it.symbolCollector }
    private val localResolveProviders: List<LocalResolveProvider<Path, Long>> = listOf(
        CachingPythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingKotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingJavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingPythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingJavascriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingTypescriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
    )

    suspend fun run() {
        println("Fuzzy-resolving calls from $projectName")

        // Null when no definitions file is given. Lines that fail to decode are reported and
        // dropped, entries with no definitions are dropped, and associateBy keeps the last entry
        // when two share a key.
        val ijUsages = ijDefinitionsFile
            ?.toFile()
            ?.readLines()
            ?.mapNotNull {
                try {
                    Json.decodeFromString<IJDataPoint>(it)
                } catch (e: SerializationException) {
                    println("Error during decoding IJUsageInfo for `$it`")
                    null
                }
            }
            ?.map {
                // For qualified names keep only the part after the dot and shift the offset to it
                if (it.reference.name.contains(".")) {
                    // Example: for name foo.bar at offset 10, receiverName is foo, so the new
                    // reference is bar at offset 14 (10 + 3 + 1).
                    val receiverName = it.reference.name.split(".")[0]
                    IJDataPoint(
                        it.reference.copy(offset = it.reference.offset + receiverName.length + ".".length, name = it.reference.name.split(".")[1]),
                        it.definitions,
                    )
                } else {
                    it
                }
            }
            ?.filter { it.definitions.isNotEmpty() }
            ?.associateBy { it.uniqueKey }

        val time = measureTime {
            try {
                // The reader must stay open for the whole coroutineScope because the closure reads
                // lines lazily. coroutineScope returns only after every coroutine launched inside
                // it, including the output writer, has finished.
                functionCallsFile.toFile().bufferedReader().use { reader ->
                    val lines = reader.lineSequence()

                    // With unlimited capacity, sending a result never suspends, so resolution is
                    // never held back by slow file writes.
                    val writeChannel = Channel<String>(Channel.UNLIMITED)
                    coroutineScope(
                        LLMDummyResolverRunTotalTimeClosure1x1x1(lines, this@LLMDummyResolver, ijUsages, writeChannel)
                    )
                }
            } catch (e: Exception) {
                // Any failure, including a malformed input line, is reported here, and the total
                // time is still printed afterwards.
                println("Error processing $projectName: ${e.message}")
                e.printStackTrace()
            }
        }
        println("Fuzzy-resolving took $time in total for $projectName")
    }

    /**
     * Each access creates a new collector instance, and all of these instances share
     * fileToAstCache.
     */
    val Language.symbolCollector: SymbolCollector<Path>
        get() = when (this) {
            Language.python -> CachingPythonSymbolCollector(fileToAstCache)
            Language.Java -> CachingJavaSymbolCollector(fileToAstCache)
            Language.Kotlin, Language.KotlinScript -> CachingKotlinSymbolCollector(fileToAstCache)
            Language.javaScript -> CachingJavascriptSymbolCollector(fileToAstCache)
            Language.typeScript -> CachingTypescriptSymbolCollector(fileToAstCache)
            Language.go -> CachingGoSymbolCollector(fileToAstCache)
            Language.rust -> CachingRustSymbolCollector(fileToAstCache)
            else -> error("Unsupported language: $this")
        }

    /**
     * The symbol index is built in full before the flow is returned. The returned flow is cold and
     * resolves nothing until it is collected.
     */
    suspend fun resolveCalls(
        projectRoot: Path,
        usageInfoFlow: Flow<UsageInfo>,
        ijUsages: Map<String, IJDataPoint>?,
    ): Flow<LLMFuzzyResolveDataPoint> {
        val filter = createTopLevelDotIgnoreFilter(setOf(projectRoot), JVMFileSystemProvider.ReadOnly)
            .toTraversalFilter()
        // Files of 500000 bytes or more are skipped by the index.
        val symbolIndex = SymbolIndex(
            symbolCollectors,
            JVMFileSystemProvider.ReadOnly,
            JVMLanguageProvider,
            JVMWorkspaceProvider(setOf(projectRoot), filter),
            maxFileSize = 500000,
        )

        val time = measureTime { symbolIndex.build(projectRoot) }
        println("Indexing took $time for $projectName")

        // queriedLanguages.first() throws if no language was queried.
        val dummyResolveProvider = DummyResolveProvider(
            symbolIndex,
            localResolveProviders,
            JVMLanguageProvider,
            JVMDocumentProvider,
            LanguageSet.of(queriedLanguages.first(), *queriedLanguages.toTypedArray()),
        )

        // flatMapMerge collects several per-usage flows concurrently, so results may come out in a
        // different order from the input usages.
        return usageInfoFlow.flatMapMerge(
            transform = LLMDummyResolverResolveCallsClosure2(projectRoot, dummyResolveProvider, this, ijUsages)
        )
    }

    /**
     * line is a 0-based index into fileLines. Blank lines are removed first, and then up to size/2
     * non-blank lines are kept on each side of the target line. The result is an empty list when
     * the target line is blank or out of range.
     */
    internal fun extractSurroundingLines(fileLines: List<String>, line: Int, size: Int): List<String> {
        val fileLinesWithIndex = fileLines.withIndex().filterNot { it.value.isBlank() }
        val index = fileLinesWithIndex.indexOfFirst { it.index == line }

        return when (index) {
            -1 -> emptyList()
            else -> {
                // Example: with size 5 and the target at position 10 among the non-blank lines,
                // positions 8 to 12 are kept, five lines. An even size such as 4 also yields five
                // lines, and the window is cut short at either end of the file.
                val startIndex = max(index - (size / 2), 0)
                val endIndex = min(index + (size / 2), fileLinesWithIndex.size - 1)
                fileLinesWithIndex.subList(startIndex, endIndex + 1).map { it.value }
            }
        }
    }
}

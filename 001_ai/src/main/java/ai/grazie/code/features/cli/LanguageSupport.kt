/*
 * Exposes the command-line entry points for building code-completion context data. The entry
 * points cover collecting contexts with a named strategy, building a package index, and resampling
 * split files. getContextCollectionStrategies builds, for every registered language, an ordered
 * list of strategies: common ones first, then language-specific ones, then two
 * language-independent ones. Both collectContexts overloads rebuild that whole map on each call,
 * then pick one strategy by name and hand it to a ContextCollector. processSplits works through
 * each selected split file by reading its splits, processing them and writing them out.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.code.features.common.cli.completion.context.ContextCollector
import ai.grazie.code.features.common.cli.completion.context.commonContextCollectionStrategies
import ai.grazie.code.features.common.cli.completion.splitting.readSplits
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.common.cli.completion.splitting.processing.processSplits
import ai.grazie.code.features.common.cli.completion.splitting.processing.selectSplitFiles
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.hcl.completion.context.hclContextCollectionStrategies
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.cli.completion.context.javaContextCollectionStrategies
import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinContextCollectionStrategies
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.splitting.kotlinSplitProcessingStrategies
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.cli.completion.context.pythonContextCollectionStrategies
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplitProcessingStrategies
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Java, Kotlin and KotlinScript share these ignore patterns, and both Kotlin entries point to the
 * same kotlinPathsToIgnore value.
 */
private val languageSpecificPathsToIgnore = mapOf(
    Language.Java to javaPathsToIgnore,
    Language.Kotlin to kotlinPathsToIgnore,
    Language.KotlinScript to kotlinPathsToIgnore,
)

/**
 * Languages missing here, such as Java or Python, fall back to LanguageSet.of(language) in
 * getContextCollectionStrategies. Jupyter requests use the Python set and Unknown uses
 * LanguageSet.Any.
 */
private val currentRequestLanguageSets = mapOf(
    Language.C to LanguageSet.Completion.Jet.CPP,
    Language.CPP to LanguageSet.Completion.Jet.CPP,
    Language.CSS to LanguageSet.Completion.Jet.CSS,
    Language.HTML to LanguageSet.Completion.Jet.HTML,
    Language.JavaScript to LanguageSet.Completion.Jet.JavaScript,
    Language.Jupyter to LanguageSet.Completion.Jet.Python,
    Language.Kotlin to LanguageSet.Completion.Jet.Kotlin,
    Language.KotlinScript to LanguageSet.Completion.Jet.Kotlin,
    Language.TypeScript to LanguageSet.Completion.Jet.TypeScript,
    Language.Unknown to LanguageSet.Any,
)

/**
 * Returns an entry for each language from Language.registeredLanguages(). Languages without
 * specific strategies still get the common and language-independent ones.
 */
suspend fun getContextCollectionStrategies(
    root: Path,
    editorActivityMockDataDir: Path? = null,
    prebuiltIndex: Path?,
    configurations: Map<String, Any>
): Map<Language, List<LegacyContextCollectionStrategy<Path>>> {
    // Parsers are supplied as factories for Kotlin, Java and Python only. This one provider
    // instance is passed to every strategy factory below that takes one, so they all share it.
    val syntaxNodeProvider: SyntaxNodeProvider<Path> = CachedSyntaxNodeProvider(
        JVMLanguageProvider,
        JVMDocumentProvider,
        mapOf(
            Language.Kotlin to { KotlinParser() },
            Language.Java to { JavaParser() },
            Language.Python to { PythonParser() },
        )
    )

    // KotlinScript reuses the Kotlin factory, and Jupyter reuses the Python factory. Each entry
    // calls its factory separately, so each produces its own strategy instances.
    val languageSpecificStrategies = mapOf(
        Language.HCL to hclContextCollectionStrategies(root),
        Language.Java to javaContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.Jupyter to pythonContextCollectionStrategies(root, syntaxNodeProvider),
        Language.Kotlin to kotlinContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.KotlinScript to kotlinContextCollectionStrategies(root, prebuiltIndex, syntaxNodeProvider),
        Language.Python to pythonContextCollectionStrategies(root, syntaxNodeProvider),
    )

    // All language-specific ignore patterns combined into one alternation
    val pathsToIgnore = languageSpecificPathsToIgnore.values.joinToString("|") { "(${it.pattern})" }

    // These two strategies are appended to every language's list and get the combined ignore
    // regex. For example, Java pattern J and Kotlin pattern K give "(J)|(K)|(K)". The duplicate K
    // alternative is harmless.
    val languageIndependentStrategies = listOf(
        legacySimilarPlacesByRepomapOnAllReferencesStrategy(root, Regex(pathsToIgnore), configurations, softTimeout = 1.minutes),
        legacyResolvedExternalDeclarationsStrategy(root, Regex(pathsToIgnore), configurations, softTimeout = 300.milliseconds),
    )

    // Loaded once per call and shared by the common strategies of all languages.
    val encoder = StarCoderTextEncoder.load(StarCoderLoader)

    // Order matters: callers pick the first strategy whose name matches. If names repeat, common
    // strategies win over language-specific ones, and those win over language-independent ones.
    return Language.registeredLanguages().associateWith { language ->
        commonContextCollectionStrategies(
            currentRequestLanguageSets[language]
                ?: LanguageSet.of(language),
            languageSpecificPathsToIgnore[language],
            root,
            editorActivityMockDataDir,
            configurations,
            encoder
        ) + (languageSpecificStrategies[language] ?: emptyList()) + languageIndependentStrategies
    }
}

/**
 * Only Kotlin and Python have split processors. processSplits relies on this map.
 */
fun getSplitProcessingStrategies(): Map<Language, Map<SplitProcessingStrategy, SplitProcessor>> {
    return mapOf(
        Language.Kotlin to kotlinSplitProcessingStrategies(),
        Language.Python to pythonSplitProcessingStrategies(),
    )
}

/**
 * Writes the collected contexts to outputFile rather than returning them. Every call rebuilds all
 * strategies for all languages, including loading the encoder.
 */
suspend fun collectContexts(
    language: Language,
    inputDirectory: Path,
    outputFile: Path,
    strategyName: String,
    splitsFile: Path,
    sortContext: Boolean,
    contentLengthLimit: Int,
    filesNumberLimit: Int,
    editorActivityMockDataDir: Path?,
    prebuiltIndex: Path?,
    configurations: Map<String, Any>
) {
    val contextCollectionStrategies = getContextCollectionStrategies(
        inputDirectory,
        editorActivityMockDataDir,
        prebuiltIndex,
        configurations
    )

    // A language missing from the map throws IllegalArgumentException before any collection
    // starts.
    val languageStrategies = contextCollectionStrategies[language] ?: throw IllegalArgumentException("Unknown language in context collection command")
    // Matches on the exact strategy name and takes the first match in list order.
    val contextCollectionStrategy = languageStrategies.firstOrNull { it.name == strategyName } ?: throw IllegalArgumentException("Unknown strategy name in context collection command")

    val contextCollector = ContextCollector(language, contextCollectionStrategy)
    contextCollector.collectContexts(
        inputDirectory,
        splitsFile,
        outputFile,
        sortContext,
        contentLengthLimit,
        filesNumberLimit
    )
}

/**
 * Same lookup as the file-writing overload, but returns the contexts as a Sequence<String>. It
 * defaults to 10 files, a content length limit of -1 and unsorted context.
 */
suspend fun collectContexts(
    language: Language,
    inputDirectory: Path,
    strategyName: String,
    splitsFile: Path,
    sortContext: Boolean = false,
    contentLengthLimit: Int = -1,
    filesNumberLimit: Int = 10,
    editorActivityMockDataDir: Path? = null,
    prebuiltIndex: Path? = null,
    configurations: Map<String, Any>
): Sequence<String> {
    val contextCollectionStrategies = getContextCollectionStrategies(
        inputDirectory,
        editorActivityMockDataDir,
        prebuiltIndex,
        configurations
    )

    val languageStrategies = contextCollectionStrategies[language] ?: throw IllegalArgumentException("Unknown language in context collection command")
    val contextCollectionStrategy = languageStrategies.firstOrNull { it.name == strategyName } ?: throw IllegalArgumentException("Unknown strategy name in context collection command")

    val contextCollector = ContextCollector(language, contextCollectionStrategy)
    return contextCollector.collectContexts(
        inputDirectory,
        splitsFile,
        sortContext,
        contentLengthLimit,
        filesNumberLimit
    )
}

/**
 * Walks every file under inputDirectory while honouring top-level dot-ignore files. It dumps a JVM
 * package index for Kotlin or Java only.
 */
fun buildIndex(language: Language, inputDirectory: Path, outputFile: Path) {
    // Blocks the calling thread, so this can be called from non-suspending command code.
    runBlocking {
        val roots = setOf(inputDirectory)
        val fileSystem = JVMFileSystemProvider.ReadOnly
        // The filter is built from the same root set that is traversed. Ignore files are therefore
        // read relative to inputDirectory.
        val ignoreFilter = createTopLevelDotIgnoreFilter(roots, fileSystem)
        val traversalFilter = ignoreFilter.toTraversalFilter()

        val files = traverseAllFilesUnder(
            roots,
            JVMFileSystemProvider.ReadOnly,
            traversalFilter
        )
        // The language is checked only after traversal has been set up. Unsupported languages
        // throw IllegalArgumentException at this point.
        when (language) {
            Language.Kotlin, Language.Java -> {
                JVMPackageIndexBuilder.buildAndDumpTo(files, outputFile, inputDirectory)
            }
            else -> {
                throw IllegalArgumentException("Unsupported language in build index command")
            }
        }
    }
}

/**
 * Mirrors the input split-file layout under outputDirectory. The fraction and seed are passed
 * through unchanged to the processing step.
 */
fun processSplits(
    language: Language,
    inputDirectory: Path,
    outputDirectory: Path,
    strategy: SplitProcessingStrategy,
    fraction: Double,
    seed: Int
) {
    val splitFiles = selectSplitFiles(inputDirectory)
    // Throws a NullPointerException if the language is not Kotlin or Python, or if the strategy is
    // absent for that language. This happens after split files are selected but before any of them
    // is read.
    val splitProcessor = getSplitProcessingStrategies()[language]!![strategy]!!
    println("Split processing for $language with strategy ${strategy.id} and fraction $fraction. Results are saved to $outputDirectory")
    for (splitFile in splitFiles) {
        // Builds the output path as a string from the relative path. For example, input /in and
        // split file /in/a/s go to <outputDirectory>/a/s.
        val splitOutputFile = Paths.get(outputDirectory.toString() + "/" + inputDirectory.relativize(splitFile))
        val splitsFromSplitFile = readSplits(inputDirectory, splitFile)
        // Calls the imported processSplits, not this function, because the argument list
        // (sequence, strategy, processor, fraction, seed) only matches that overload.
        val processedSplits = processSplits(
            splitsFromSplitFile.asSequence(),
            strategy,
            splitProcessor,
            fraction,
            seed
        )
        println("Processing ${splitsFromSplitFile.size} splits from $splitFile with strategy ${strategy.id} and fraction $fraction")
        // Written with inputDirectory as the base, the same base used when reading.
        writeSplits(inputDirectory, splitOutputFile, processedSplits, language)
    }
}

/*
 * Builds fuzzy-resolve training rows for one project. It reads one JSON call usage per line,
 * indexes the project's symbols once, and resolves each call to its same-named candidate
 * definitions. It then computes one feature record per candidate and streams the resulting data
 * points as JSON lines to the output file. Data moves from run through resolveCalls, which builds
 * the index and fans usages out concurrently, to resolveCall, which filters by candidate count and
 * labels, and then to definitionInfo for the features. All symbol collectors and local resolve
 * providers share fileToAstCache, so a file parsed by one is reused by the others.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageExtensions
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.ml.common.files.FileTreeDistance
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider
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
import ai.grazie.code.ml.fuzzy.resolve.features.ArgsCountMatches
import ai.grazie.code.ml.fuzzy.resolve.features.ArgsParamsPrecisionSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.ClassObjectSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.FilePathRecallSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.HasExplicitImport
import ai.grazie.code.ml.fuzzy.resolve.features.ImportJaccardSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.Modifiers
import ai.grazie.code.ml.fuzzy.resolve.utils.ParameterInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.extractModifiers
import ai.grazie.code.ml.fuzzy.resolve.utils.getClassIdentifier
import ai.solromex.rag.base.files.JVMFileSystemProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.measureTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.chunked
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Resolves every call of the function calls file to its same-named definitions in the project and
 * writes one [FuzzyResolveDataPoint] per call, with the features of each candidate definition,
 * to [outputFile]. Definitions found by the IJ resolver label the candidates when given.
 */
class DummyResolver(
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
    val maxFileDepth: Int,
    val maxFilesProcessed: Int,
) {
    /**
     * One collector per queried language, built when the object is constructed, so an unsupported
     * language fails construction with the error thrown by the symbolCollector getter.
     */
    private val symbolCollectors: List<SymbolCollector<Path>> = queriedLanguages.map { it.symbolCollector }
    /**
     * The same five local resolve providers are used whatever queriedLanguages holds; Go and Rust
     * get symbol collectors but no local provider here. All of them share the AST cache.
     */
    private val localResolveProviders: List<LocalResolveProvider<Path, Long>> = listOf(
        CachingPythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingKotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingJavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingJavascriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
        CachingTypescriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, fileToAstCache),
    )
    /**
     * One builder is shared by every concurrent resolveCall; its build returns null when no
     * feature input can be made for a definition.
     */
    private val inputBuilder =
        FuzzyResolveFeatureProvider.Input.Builder(JVMDocumentProvider, JVMLanguageProvider, JVMFileSystemProvider.ReadOnly)

    /**
     * IJ labels are decoded before the timed block and outside its try, so an unreadable labels
     * file makes run throw. They are keyed by uniqueKey: when two lines share a key the later one
     * wins, and entries without definitions are dropped, so such calls count as unlabeled.
     */
    suspend fun run() {
        println("Fuzzy-resolving calls from $projectName")

        // IJ labels keyed like the usages: qualified names keep only the part after the first dot.
        val ijUsages = ijDefinitionsFile?.toFile()?.readLines()
            ?.mapNotNull {
                // Each line is decoded on its own; a malformed line is reported and skipped
                // instead of aborting the whole file.
                try {
                    Json.decodeFromString<IJDataPoint>(it)
                } catch (e: SerializationException) {
                    println("Error during decoding IJUsageInfo for `$it`")
                    null
                }
            }
            ?.map {
                // Example: a reference named "obj.call" at offset 40 becomes name "call" at offset
                // 40 + 3 + 1 = 44, pointing at the method name itself.
                if (it.reference.name.contains(".")) {
                    val receiverName = it.reference.name.split(".")[0]
                    IJDataPoint(
                        it.reference.copy(offset = it.reference.offset + receiverName.length + 1, name = it.reference.name.split(".")[1]),
                        it.definitions,
                    )
                } else {
                    it
                }
            }
            ?.filter { it.definitions.isNotEmpty() }
            ?.associateBy { it.uniqueKey }

        // The measured time covers indexing, resolving and writing, because the coroutineScope
        // inside waits for the writer to finish.
        val time = measureTime {
            try {
                // The reader stays open until coroutineScope returns, which is after every usage
                // has been consumed and the writer is done.
                functionCallsFile.toFile().bufferedReader().use { reader ->
                    val writeChannel = Channel<String>(Channel.UNLIMITED)
                    // coroutineScope returns only when the writer coroutine ends, and the writer
                    // ends only after the channel is closed, so the output file is complete before
                    // timing stops.
                    coroutineScope {
                        // The writer runs on the IO dispatcher and drains the unbounded channel in
                        // batches of up to 1000 lines. The last partial batch is written once the
                        // channel closes, so 2500 data points give writes of 1000, 1000 and 500
                        // lines.
                        launch(Dispatchers.IO) {
                            outputFile.toFile().bufferedWriter().use { out ->
                                writeChannel.receiveAsFlow().chunked(1000).collect { batch ->
                                    out.write(batch.joinToString("\n"))
                                    // A newline after each batch keeps the next batch on a fresh
                                    // line, so the file holds one JSON object per line; a flush
                                    // follows every batch.
                                    out.newLine()
                                    out.flush()
                                }
                            }
                        }
                        // The sequence is lazy, so lines are decoded only as the flow pulls them.
                        // A line that fails to decode throws out of the flow, cancels the scope
                        // with its writer, and is caught below, which stops this project.
                        val usages = reader.lineSequence().filter { it.isNotBlank() }
                            .map { jsonSerializer.decodeFromString<UsageInfo>(it) }.asFlow()
                        // flowOn moves indexing and resolving to the Default dispatcher, while
                        // encoding and sending stay in the caller's context. With an unlimited
                        // channel, send never suspends.
                        resolveCalls(usages, ijUsages).flowOn(Dispatchers.Default).collect { dataPoint ->
                            writeChannel.send(jsonSerializer.encodeToString(FuzzyResolveDataPoint.serializer(), dataPoint))
                        }
                        // Closing ends the writer's receiveAsFlow; without it the writer never
                        // finishes and coroutineScope never returns.
                        writeChannel.close()
                    }
                }
            } catch (e: Exception) {
                // Failures are printed, not rethrown, so the total time is still reported for a
                // failed project.
                println("Error processing $projectName: ${e.message}")
                e.printStackTrace()
            }
        }
        println("Fuzzy-resolving took $time in total for $projectName")
    }

    /**
     * Each access makes a new caching collector over the shared AST cache. Kotlin and KotlinScript
     * share one collector type, and any other language throws.
     */
    private val Language.symbolCollector: SymbolCollector<Path>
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
     * The index is built eagerly here, before the returned flow is collected, so indexing finishes
     * before the first usage is resolved.
     */
    private suspend fun resolveCalls(
        usages: kotlinx.coroutines.flow.Flow<UsageInfo>,
        ijUsages: Map<String, IJDataPoint>?,
    ): kotlinx.coroutines.flow.Flow<FuzzyResolveDataPoint> {
        // Paths excluded by the project root's top-level ignore files are left out of the index
        // traversal.
        val filter = createTopLevelDotIgnoreFilter(setOf(projectRoot), JVMFileSystemProvider.ReadOnly).toTraversalFilter()
        // Files beyond maxFileDepth, beyond the first maxFilesProcessed, or larger than the fixed
        // maxFileSize are not indexed.
        val symbolIndex = SymbolIndex(
            symbolCollectors,
            JVMFileSystemProvider.ReadOnly,
            JVMLanguageProvider,
            JVMWorkspaceProvider(setOf(projectRoot), filter),
            maxFileSize = 500000,
            maxDepth = maxFileDepth,
            maxFilesProcessed = maxFilesProcessed,
        )
        val time = measureTime { symbolIndex.build(projectRoot) }
        println("Indexing took $time for $projectName")

        // queriedLanguages must not be empty: first() throws NoSuchElementException otherwise. The
        // first language is passed separately and again among all of them.
        val dummyResolveProvider = DummyResolveProvider(
            symbolIndex,
            localResolveProviders,
            JVMLanguageProvider,
            JVMDocumentProvider,
            LanguageSet.of(queriedLanguages.first(), *queriedLanguages.toTypedArray()),
        )
        // flatMapMerge resolves several usages concurrently, so data points may come out in a
        // different order than the usages came in. A null result emits nothing.
        return usages.flatMapMerge { usageInfo ->
            flow { resolveCall(usageInfo, dummyResolveProvider, ijUsages)?.let { emit(it) } }
        }
    }

    /**
     * Null when the call has fewer than [minDefinitions] or more than [maxDefinitions] candidates,
     * when none is left, or, with [labeledOnly], when the IJ resolver gives no label for it.
     */
    private suspend fun resolveCall(
        usageInfo: UsageInfo,
        dummyResolveProvider: DummyResolveProvider<Path, *>,
        ijUsages: Map<String, IJDataPoint>?,
    ): FuzzyResolveDataPoint? {
        // Usage and definition paths are relative to the parent of projectRoot.
        val root = projectRoot.parent
        // Example: with projectRoot /data/proj and usage path "proj/src/A.kt", this gives
        // /data/proj/src/A.kt.
        val usagePath = root.resolve(usageInfo.filePath)
        val definitions = try {
            // Taking one more than maxDefinitions detects the too-many case without collecting
            // every candidate: with a maximum of 10, at most 11 are taken, and 11 fails the check
            // below.
            dummyResolveProvider.resolve(usagePath, usageInfo.offset.toLong()).take(maxDefinitions + 1).toList()
        } catch (e: Exception) {
            println("Exception occurred during resolve in $usagePath")
            println(e.stackTraceToString())
            // A resolve failure skips only this usage; the others go on.
            return null
        }
        // Both bounds are inclusive: a count equal to minDefinitions or to maxDefinitions is kept.
        if (definitions.size < minDefinitions || definitions.size > maxDefinitions) return null
        // Null when no labels file was given or it has no entry for this usage's key.
        val ijDefinitions = ijUsages?.get(usageInfo.uniqueKey)?.definitions
        // This only checks that a label exists; whether any candidate matches it is checked after
        // the features are built.
        if (labeledOnly && ijDefinitions == null) return null

        // order is the candidate's index in the resolver's output and is kept even when earlier
        // candidates are dropped, so orderInFuzzy values can have gaps.
        val definitionsInfo = definitions.mapIndexedNotNull { order, definition ->
            val text = JVMDocumentProvider.text(definition.path).toString()
            // A definition in a file with no known language is dropped.
            val language = JVMLanguageProvider.language(definition.path) ?: return@mapIndexedNotNull null
            // Made relative to the same root as the usage paths, so it can be compared with the IJ
            // file paths.
            val definitionFilePath = root.relativize(definition.path).toString()
            val position = Documents.toPosition(definition.offset, text)
            // A candidate matches a label only on the same file, line and column, with the label's
            // offset compared to the column. The value is null when there are no labels and false
            // when labels exist but none match.
            val isIJDefinition = ijDefinitions?.any {
                it.filePath == definitionFilePath && it.line == position.line && it.offset == position.column
            }
            // When build gives no input, the candidate either gets default features or, without
            // useDefaultValues, is dropped.
            val input = inputBuilder.build(definition, root, usageInfo)
            when {
                // The definition's offset becomes caretOffset, and its column comes from the
                // position computed above.
                input != null -> definitionInfo(input, definition.offset, position.column, order, isIJDefinition)
                // Without a declaration around the definition its features take their default values.
                useDefaultValues -> DefinitionInfo(
                    definitionFilePath, definition.offset, position.line, position.column, language.name, isIJDefinition,
                    order, emptyList(), "", false, FileTreeDistance().extract(usageInfo.filePath, definitionFilePath),
                    0.0, false, 0.0, 0.0, 0.0, FilePathRecallSimilarity.calculate(usageInfo.filePath, definitionFilePath), 0.0,
                    emptyList(), false, false, false,
                )
                else -> null
            }
        }
        // Every candidate can be dropped by the language or input checks, and such a call yields
        // no data point.
        if (definitionsInfo.isEmpty()) return null
        // With labeledOnly, at least one surviving candidate must match a label; an existing label
        // alone is not enough.
        if (labeledOnly && definitionsInfo.none { it.isIJDefinition == true }) return null

        // The usage's own fields are copied unchanged next to the per-candidate features.
        return FuzzyResolveDataPoint(
            usageInfo.filePath, usageInfo.offset, usageInfo.position.line, usageInfo.position.column,
            usageInfo.language, usageInfo.name, usageInfo.arguments, usageInfo.imports, usageInfo.objectIdentifier,
            definitionsInfo,
        )
    }

    /** The features of one candidate, as the fuzzy-resolve feature provider computes them. */
    private fun definitionInfo(
        input: FuzzyResolveFeatureProvider.Input,
        offset: Int,
        column: Int,
        order: Int,
        isIJDefinition: Boolean?,
    ): DefinitionInfo {
        // The class identifier is tokenized on both sides. Editex and Dice compare the tokens
        // joined by spaces, while Jaccard compares the token lists.
        val parentClassIdent = getClassIdentifier(input.methodDeclarationNode)
        val classTokens = parentClassIdent.tokenize()
        val objectTokens = input.objectIdentifier.tokenize()
        // The parameters drive both argsCountMatches and argsParamsPrecisionSimilarity, measured
        // against the usage's arguments.
        val parameters = ParameterInfo.build(input.methodDeclarationNode, input.definitionLanguage)
        // When no modifiers are extracted, an empty list is used, so the override, private and
        // protected flags all come out false.
        val modifiers = extractModifiers(input.methodDeclarationNode, input.definitionLanguage) ?: emptyList()
        // definitionLine comes from the feature input, but definitionColumn comes from the
        // caller's position for this offset.
        return DefinitionInfo(
            definitionFilePath = input.definitionFilePath,
            caretOffset = offset,
            definitionLine = input.definitionLine,
            definitionColumn = column,
            definitionLanguage = input.definitionLanguage.name,
            isIJDefinition = isIJDefinition,
            orderInFuzzy = order,
            parameterNames = parameters.map { it.name },
            parentClassIdentifier = parentClassIdent,
            argsCountMatches = ArgsCountMatches.extract(input.usageInfo, parameters),
            fileTreeDistance = FileTreeDistance().extract(input.usageFilePath, input.definitionFilePath),
            importJaccardSimilarity = ImportJaccardSimilarity.extract(input.imports, input.definitionFilePath),
            hasExplicitImport = HasExplicitImport.extract(input.usageInfo.name, input.imports),
            classObjectSimilarityEditex = ClassObjectSimilarity.Editex.calculate(classTokens.joinToString(" "), objectTokens.joinToString(" ")),
            classObjectSimilarityJaccard = ClassObjectSimilarity.Jaccard.calculate(classTokens, objectTokens),
            classObjectSimilarityDice = ClassObjectSimilarity.Dice.calculate(classTokens.joinToString(" "), objectTokens.joinToString(" ")),
            filePathsRecallSimilarity = FilePathRecallSimilarity.calculate(input.usageFilePath, input.definitionFilePath),
            argsParamsPrecisionSimilarity = ArgsParamsPrecisionSimilarity.calculate(input.usageInfo.arguments, parameters),
            modifiers = modifiers,
            isOverride = Modifiers.isOverride(modifiers),
            isPrivate = Modifiers.isPrivate(modifiers),
            isProtected = Modifiers.isProtected(modifiers),
        )
    }

    /**
     * getExtensions returns an empty set when the language has no entry in the map.
     */
    companion object {
        /** The file extensions of [language], e.g. "kt" for Kotlin; none for an unknown language. */
        fun getExtensions(language: Language): Set<String> =
            LanguageExtensions.languageToExtensionsMap[language].orEmpty()
    }
}

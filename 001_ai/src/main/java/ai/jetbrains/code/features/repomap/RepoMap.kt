package ai.jetbrains.code.features.repomap

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.strategy.FullLineRagStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.fullLineRagStrategy
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.isFile
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.common.strings.DiceSimilarity
import ai.grazie.code.ml.common.strings.EditexSimilarity
import ai.grazie.code.ml.common.strings.JaccardSimilarity
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import java.io.PrintStream
import java.util.SortedMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.toSet
import org.jetbrains.annotations.TestOnly
import org.jgrapht.Graph
import org.jgrapht.graph.builder.GraphTypeBuilder
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A graph-based repository map built using incoming/outgoing connections (symbol references).
 *
 * The graph contains nodes (vertices) that represent files in a repository.
 * Files are connected with edges that have labels (strings) and weights (numbers).
 * Edges represent a reference relation between two files: if file [foo] links to file [bar], then there is an edge
 * connecting these two files.
 * If there are multiple references from [foo] to [bar], this relation will be represented with a single edge
 * connecting these two files with an enumeration of all symbols in [foo] that links to [bar] and the corresponding
 * number.
 * The former listing of symbols is represented as edge labels, and the latter one as its weight.
 *
 * Also supports batch-wise file processing in several workers.
 */

class RepoMap<Path : Any, Reference : Any>(
    private val referenceProvider: ReferenceProvider<Path, Reference>,
    private val resolveProvider: ResolveProvider<Path, Reference>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    private val cs: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val concurrency: Int = DEFAULT_CONCURRENCY,
    private val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>? = null,
) {

    private val graph: Graph<Path, LabeledEdge> = GraphTypeBuilder
        .directed<Path, LabeledEdge>()
        .allowingMultipleEdges(false)
        .allowingSelfLoops(false)
        .weighted(true)
        .edgeClass(LabeledEdge::class.java)
        .buildGraph()

    private data class FileToProcess<Path : Any>(val file: Path, val explicit: Boolean)

    /**
     * Capacity Int.MAX_VALUE makes the buffer effectively unbounded, so processFile does not
     * suspend in practice.
     */
    private val explicitlyRequestedFiles = Channel<Path>(capacity = Int.MAX_VALUE, onBufferOverflow = BufferOverflow.SUSPEND)
    private val explicitlyFilesAreBeingProcessed = AtomicInteger(0)

    /**
     * The set is ordered and deduplicated by this comparator, and pollFirst returns files in that
     * order.
     */
    private val possiblyAffectedFiles = ConcurrentSkipListSet<Path>(
        Comparator.comparing(RepoMapPossiblyAffectedFilesClosure(fs))
    )
    private val possiblyAffectedFilesAreBeingProcessed = AtomicInteger(0)

    /**
     * Guards all access to [graph].
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * Adds file to the queue to be processed.
     *
     * @param file The file to be processed.
     */
    suspend fun processFile(file: Path) {
        // A path that does not exist is accepted; doProcessFile then drops it from the graph.
        if (!fs.isFile(file) && fs.exists(file)) {
            throw IllegalArgumentException("Path ${fs.toAbsolutePathString(file)} is not a file")
        }
        // The counter is raised before the send so a waiter never sees zero while a file sits in
        // the channel. A worker can only lower it after it has received that file.
        explicitlyFilesAreBeingProcessed.incrementAndGet()
        explicitlyRequestedFiles.send(file)
    }

    /**
     * Suspend function that waits for all explicitly requested files to be processed before proceeding to the next step.
     */
    suspend fun waitForRequestedFilesToBeProcessed(timeout: Duration = Duration.INFINITE) {
        withTimeout(timeout) {
            while (explicitlyFilesAreBeingProcessed.get() > 0) {
                delay(100.milliseconds)
            }
        }
    }

    /**
     * Suspend function that waits for all files to be processed before proceeding to the next step.
     */
    suspend fun waitForAllFilesToBeProcessed(timeout: Duration = Duration.INFINITE) {
        withTimeout(timeout) {
            while (possiblyAffectedFilesAreBeingProcessed.get() > 0 || explicitlyFilesAreBeingProcessed.get() > 0) {
                delay(100.milliseconds)
            }
        }
    }

    /**
     * Waits for all files to be processed, then stops queue processing.
     */
    @TestOnly
    suspend fun freeze() {
        waitForAllFilesToBeProcessed()
        explicitlyRequestedFiles.close()

        possiblyAffectedFiles.clear()
    }

    init {
        // One worker per unit of concurrency. All workers share both queues, so one file may be
        // processed by different workers over time, but each queued entry is taken by only one.
        repeat(concurrency) {
            cs.launch(dispatcher) {
                while (true) {
                    // The loop checks cancellation and yields each round so workers stay
                    // responsive while both queues still hold work.
                    if (!isActive) return@launch
                    yield()

                    // Explicit requests are checked first without suspending, so they always take
                    // priority over possibly affected files.
                    val res = explicitlyRequestedFiles.tryReceive()
                    val file = when {
                        // A closed channel ends this worker even if possibly affected files
                        // remain.
                        res.isClosed -> return@launch
                        res.isFailure -> {
                            val fileFromFilteredList = possiblyAffectedFiles.pollFirst()
                            if (fileFromFilteredList != null) {
                                FileToProcess(fileFromFilteredList, false)
                            } else {
                                // Waits for requested file if there's nothing else left
                                val explicitFile = try {
                                    // Suspends only when both queues are empty. Closing the
                                    // channel through freeze ends the worker here.
                                    explicitlyRequestedFiles.receive()
                                } catch (e: ClosedReceiveChannelException) {
                                    return@launch
                                }

                                // The path leaves the affected set here and is counted as explicit
                                // instead. Its affected count is lowered now because no worker
                                // will poll that entry later.
                                if (possiblyAffectedFiles.remove(explicitFile)) { // the explicitly provided file can already be added to possiblyAffectedFiles
                                    possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                                }
                                FileToProcess(explicitFile, true)
                            }
                        }

                        else -> {
                            val explicitFile = res.getOrThrow()
                            // Same accounting as the blocking branch: a path taken from the
                            // affected set must give back its affected count, or
                            // waitForAllFilesToBeProcessed would wait forever.
                            if (possiblyAffectedFiles.remove(explicitFile)) { //TODO is that required?
                                possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                            }
                            FileToProcess(explicitFile, true)
                        }
                    }

                    // A failure is logged and the worker moves on to the next file.
                    try {
                        doProcessFile(file).forEach { fileToAdd ->
                            if (possiblyAffectedFiles.add(fileToAdd)) {
                                possiblyAffectedFilesAreBeingProcessed.incrementAndGet()
                            }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        logger.warn("Failed to process file ${file.file}", e)
                    } finally {
                        // Each counter is lowered only after doProcessFile returns or fails, so the
                        // wait functions return only once the file is done. Newly queued
                        // neighbours are counted before this, so the combined count never falls to
                        // zero while work remains.
                        if (file.explicit) {
                            explicitlyFilesAreBeingProcessed.decrementAndGet()
                        } else {
                            possiblyAffectedFilesAreBeingProcessed.decrementAndGet()
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes the file.
     *
     * Goes through outgoing linked files and creates corresponding relation edges replacing already existing.
     * If the file itself was explicitly requested, produces the list of incident files as possibly affected ones.
     *
     * @param file the file to be processed
     * @return collection of incident files if the original had been explicitly requested or empty collection
     */
    private suspend fun doProcessFile(file: FileToProcess<Path>): Set<Path> {
        val (currPath, isExplicit) = file

        // A file that has disappeared is removed together with all its incoming and outgoing
        // edges. Nothing is propagated.
        if (!fs.exists(currPath)) {
            //TODO: maybe check resolveProvider for that file as well
            removeVertex(currPath)
            return emptySet()
        }

        // References are resolved before the write lock is taken, so slow resolution does not
        // block readers of the graph.
        val resolveResult = resolveReferences(currPath).toList()

        lock.write {
            addVertex(currPath)

            // Only this file's outgoing edges are rebuilt. Incoming edges belong to other files
            // and stay until those files are processed again.
            for (outEdge in getOutgoingEdges(currPath)) {
                removeEdge(outEdge)
            }

            for ((ref, pos) in resolveResult) {
                addEdge(currPath, pos.path, ref)
            }
        }

        if (isExplicit) {
            // Only explicit files return their referrers, so processing an affected file never
            // cascades further.
            return lock.read { getIncomingEdges(currPath).map { getEdgeSource(it) } }.toSet()
        } else {
            return emptySet()
        }
    }

    /**
     * Resolves references for a file and returns a flow of pairs of reference text and its resolved position.
     */
    private suspend fun resolveReferences(file: Path): Flow<Pair<String, SourcePosition<Path>>> {
        if (!resolveProvider.isApplicable(file)) return emptyFlow()
        return RepoMapResolveReferencesInlinedMapClosure(referenceProvider.collectReferences(file), file).flatMapMerge(concurrency) { ref ->
            val (from, ref) = ref
            val text = referenceProvider.text(from, ref)
            RepoMapResolveReferencesInvokeSuspendInlinedMapClosure3x1(resolveProvider.resolve(from, ref), text)
        }
    }

    private fun containsVertex(vertex: Path): Boolean =
        lock.read { graph.containsVertex(vertex) }
    private fun getVertices(): Set<Path> =
        lock.read { graph.vertexSet().toSet() }
    private fun addVertex(vertex: Path): Boolean =
        lock.write { graph.addVertex(vertex) }
    private fun removeVertex(vertex: Path): Boolean =
        lock.write { graph.removeVertex(vertex) }
    private fun containsEdge(source: Path, target: Path): Boolean =
        lock.read { graph.containsEdge(source, target) }
    private fun getEdge(source: Path, target: Path): LabeledEdge =
        lock.read { graph.getEdge(source, target) }
    private fun getEdges(): Set<LabeledEdge> =
        lock.read { graph.edgeSet().toSet() }
    private fun getEdgeWeight(edge: LabeledEdge): Double =
        lock.read { graph.getEdgeWeight(edge) }
    internal fun getEdgeTarget(edge: LabeledEdge): Path =
        lock.read { graph.getEdgeTarget(edge) }
    internal fun getEdgeSource(edge: LabeledEdge): Path =
        lock.read { graph.getEdgeSource(edge) }
    private fun getOutgoingEdges(vertex: Path): Set<LabeledEdge> =
        lock.read { graph.outgoingEdgesOf(vertex).toSet() }
    private fun getIncomingEdges(vertex: Path): Set<LabeledEdge> =
        lock.read { graph.incomingEdgesOf(vertex).toSet() }
    private fun addEdge(source: Path, target: Path, label: String) {
        lock.write {
            // The graph disallows self-loops, so references that resolve into the same file are
            // dropped.
            if (source == target) {
                return
            }
            addVertex(source)
            addVertex(target)

            // One edge per file pair. Each extra reference adds its label and raises the weight by
            // one, so three references give weight 3.0.
            if (containsEdge(source, target)) {
                val edge = getEdge(source, target)
                edge.addLabel(label)
                setEdgeWeight(edge, getEdgeWeight(edge) + 1.0)
            } else {
                val edge = LabeledEdge(label)
                graph.addEdge(source, target, edge)
                setEdgeWeight(edge, 1.0)
            }
        }
    }
    private fun removeEdge(edge: LabeledEdge): Boolean =
        lock.write { graph.removeEdge(edge) }
    private fun setEdgeWeight(edge: LabeledEdge, weight: Double) {
        lock.write { graph.setEdgeWeight(edge, weight) }
    }

    object Relevance {
        fun editex(target: String): (String) -> Double {
            val target = target.tokenize().joinToString(separator = " ")
            return { label ->
                val label = label.tokenize().joinToString(separator = " ")
                EditexSimilarity.calculate(label, target)
            }
        }

        fun jaccard(target: String): (String) -> Double {
            val target = target.tokenize().joinToString(separator = " ")
            return { label ->
                val label = label.tokenize().joinToString(separator = " ")
                JaccardSimilarity.calculate(label, target)
            }
        }

        fun dice(target: String): (String) -> Double {
            val target = target.tokenize().joinToString(separator = " ")
            return { label ->
                val label = label.tokenize().joinToString(separator = " ")
                DiceSimilarity.calculate(label, target)
            }
        }

    }

    /**
     * Calculates a TF-IDF-inspired normalized Personalized Page Rank scores.
     */
    private fun calculatePageRank(dampingFactor: Double, personalizationTags: Set<String> = emptySet()): Map<Path, Double> {
        // Without tags, the PageRank runs with an empty personalization and needs only the read
        // lock, so it can run inside another read-locked section.
        if (personalizationTags.isEmpty()) {
            return lock.read {
                PersonalizedPageRank<Path, LabeledEdge>(
                    graph, emptyMap(), dampingFactor
                ).scores
            }
        }

        val personalization = mutableMapOf<Path, Double>()

        // Handle identifiers from tags
        val relevanceJaccard = personalizationTags.map { Relevance.jaccard(it) }
        val relevanceEditex = personalizationTags.map { Relevance.editex(it) }
        val relevanceDice = personalizationTags.map { Relevance.dice(it) }

        // File names are scored before any lock is taken; runBlocking bridges to the suspending
        // fs.name.
        getVertices().forEach { file ->
            val fileName = runBlocking { fs.name(file) }

            // Take the best score across all tags for each similarity measure
            val stemJaccardScore = relevanceJaccard.maxOfOrNull { rel -> rel(fileName) } ?: 0.0
            val stemEditexScore = relevanceEditex.maxOfOrNull { rel -> rel(fileName) } ?: 0.0
            val stemDiceScore = relevanceDice.maxOfOrNull { rel -> rel(fileName) } ?: 0.0
            // The relevance is the plain mean of the three measures, each taking its best score
            // across all tags.
            val relevance = (stemJaccardScore + stemEditexScore + stemDiceScore) / 3.0

            personalization[file] = relevance
        }

        // The write lock keeps readers from seeing the temporary TF-IDF weights. The finally block
        // always puts the saved weights back, even if PageRank throws.
        return lock.write {
            // Apply TF-IDF-inspired scaling by adjusting edge weights based on file rarity.
            // Rare files (those mentioned by fewer unique files) get higher weights to make
            // their connections more influential in PageRank computation.
            val edgeWeights = getEdges().associateWith { getEdgeWeight(it) }
            try {
                // numFiles is read while the write lock is held, so it cannot change during the
                // loop.
                val numFiles = getVertices().size.toDouble()

                // holds count of unique incoming call site files per file (document frequency)
                val fileReferenceFrequency = getVertices().associateWith { file ->
                    getIncomingEdges(file).map { getEdgeSource(it) }.toSet().size
                }

                getEdges().forEach { edge ->
                    // TF component: square root scaling to dampen the effect of repetitive mentions
                    val tfWeight = sqrt(getEdgeWeight(edge))

                    val targetNode = getEdgeTarget(edge)

                    // IDF component: inverse logarithmic scaling; rare files get larger multipliers
                    val idfWeight = (fileReferenceFrequency[targetNode] ?: 0).let { df ->
                        ln(numFiles / (1.0 + df))
                    }

                    // Example: an edge of weight 4 into a target with df = 9 out of 100 files
                    // becomes sqrt(4) * 2.30 ≈ 4.6.
                    setEdgeWeight(
                        edge,
                        tfWeight * idfWeight
                    )

                    // Labels are the referencing symbols. The best match over labels and tags
                    // raises the target file's personalization.
                    val stemRelevance =
                        edge.labels.maxOfOrNull { tag -> relevanceJaccard.maxOf { rel -> rel(tag) } } ?: 0.0
                    val stemRelevance2 =
                        edge.labels.maxOfOrNull { tag -> relevanceEditex.maxOf { rel -> rel(tag) } } ?: 0.0
                    val stemRelevance3 =
                        edge.labels.maxOfOrNull { tag -> relevanceDice.maxOf { rel -> rel(tag) } } ?: 0.0
                    val relevance = (stemRelevance + stemRelevance2 + stemRelevance3) / 3.0

                    // A target keeps the larger of its file-name relevance and its best symbol
                    // relevance.
                    personalization[targetNode] = maxOf(personalization.getOrDefault(targetNode, 0.0), relevance)
                }

                // Keep only the 10 most relevant files for personalization
                val top10 = personalization.toList()
                    .sortedWith(RepoMapCalculatePageRankLambdaInlinedSortedByDescendingClosure41x1())
                    .take(10)
                    .toMap()

                // Taking the read lock while holding the write lock is allowed by
                // ReentrantReadWriteLock.
                return@write lock.read {
                    PersonalizedPageRank<Path, LabeledEdge>(
                        graph, normalizeVector(top10), dampingFactor
                    ).scores
                }
            } finally {
                // Restore original edge weights to avoid modifying the graph state
                // TF-IDF should only influence PageRank computation, not permanently alter edge weights
                edgeWeights.forEach { (edge, originalWeight) ->
                    setEdgeWeight(edge, originalWeight)
                }
            }
        }

        //TODO: add edge case unit tests
    }

    /**
     * Normalize a probability vector to sum to 1.0.
     *
     * If the vector is empty, sums to zero, or is already normalized, returns it appropriately.
     */
    private fun normalizeVector(personalization: Map<Path, Double>): Map<Path, Double> {
        if (personalization.isEmpty()) {
            return emptyMap()
        }

        val s = personalization.values.sum()
        return when {
            // A sum near zero yields an empty map, which turns the run into an unpersonalized
            // PageRank rather than dividing by zero.
            abs(s) <= 1e-9 -> {
                emptyMap()
            }

            abs(s - 1.0) <= 1e-9 -> {
                // already normalized
                personalization
            }

            else -> {
                // Example: {a: 1.0, b: 3.0} sums to 4.0 and becomes {a: 0.25, b: 0.75}.
                personalization.mapValues { it.value / s }
            }
        }

    }

    /**
     * Orders paths by their score, higher scores first; paths without a score go last.
     */
    private fun comparePathsByScore(scores: Map<Path, Double>): Comparator<Path> = Comparator { path1, path2 ->
        val score1 = scores[path1] ?: -1.0
        // A missing score becomes -1.0, below any PageRank score, so unscored paths sort last.
        val score2 = scores[path2] ?: -1.0
        score2.compareTo(score1)
    }

    private fun comparePathsByScoreAndAbsolutePath(scores: Map<Path, Double>): Comparator<Path> {
        val comparator = comparePathsByScore(scores)
        return RepoMapComparePathsByScoreAndAbsolutePathInlinedThenByClosure(comparator, this)
    }

    companion object {
        const val PAGE_RANK_DEFAULT_DAMPING_FACTOR = 0.8
        val DEFAULT_CONCURRENCY = Runtime.getRuntime().availableProcessors()
        private val logger: Logger = LoggerFactory.getLogger(RepoMap::class.java)
    }

    /**
     * Returns Personalized Page Rank.
     *
     * Similar to PageRank, but personalized towards files and symbols similar to [personalizationTags].
     *
     * @param dampingFactor The damping factor, determines the portion of score that goes to the neighbors.
     */
    fun getScores(personalizationTags: Set<String> = emptySet(), dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): SortedMap<Path, Double> =
        calculatePageRank(dampingFactor, personalizationTags).let { scores ->
            scores.toSortedMap(comparePathsByScoreAndAbsolutePath(scores))
        }

    /**
     * Returns a comparator of files based on the Personalized Page Rank score.
     *
     * @param dampingFactor The damping factor, determines the portion of score that goes to the neighbors.
     */
    fun comparator(personalizationTags: Set<String> = emptySet(), dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): Comparator<Path> {
        val scores = calculatePageRank(dampingFactor, personalizationTags)
        return comparePathsByScore(scores)
    }

    /**
     * Checks whether this path is contained in [parent] recursively.
     *
     * @return `true`, if [parent] is an ancestor of this path
     */
    internal suspend fun Path.isRecursiveChild(parent: Path): Boolean {
        // The loop walks every ancestor until fs.parent returns null, so any depth below parent
        // matches, but parent itself does not.
        var currentPath: Path? = this

        while (currentPath != null) {
            if (fs.parent(currentPath) == parent)
                return true
            currentPath = fs.parent(currentPath)
        }

        return false
    }

    /**
     * Find definitions by name in the symbol index.
     * Yields all declarations in the project matching the [name].
     * If [fuzzy] is true, a fuzzy search is performed along the symbol index
     *
     * Returns an empty flow if symbol index is not available.
     */
    suspend fun getDefinitions(name: String, fuzzy: Boolean = false): Flow<Pair<String, SourcePosition<Path>>> {
        if (definitionsProvider == null)
            return emptyFlow<Pair<String, SourcePosition<Path>>>().also {
                logger.info("Symbol index is not available, returning empty flow")
            }

        if (!fuzzy)
            return RepoMapGetDefinitionsInlinedMapClosure(definitionsProvider.getDefinitions(name), name)

        val nameLowercase = name.lowercase()
        val relevances = listOf<(String) -> Double>(
            Relevance.jaccard(name),
            Relevance.editex(name),
            Relevance.dice(name),

            Relevance.jaccard(nameLowercase),
            Relevance.editex(nameLowercase),
            Relevance.dice(nameLowercase),
        )

        // The score is the mean of six measures, covering both the given name and its lowercase
        // form.
        val relevance = { candidate: String ->
            val total = relevances.sumOf { rel -> rel(candidate) }

            total / relevances.size
        }

        return definitionsProvider.getAllDefinedNames()
            .toSet()
            .sortedWith(RepoMapGetDefinitionsInlinedSortedByDescendingClosure(relevance))
            .take(10) // This way we'll not make more than 10 requests to provider; notice that order is preserved
            .asFlow()
            .flatMapConcat(RepoMapGetDefinitionsClosure3(definitionsProvider))
    }

    /**
     * Compares two [LabeledEdge]s by their weight multiplied by the score of their source/target node,
     * higher values first, with further tie-breakers.
     *
     * @param scores an optional reference scores map for [SourcePosition.path]s, higher scores are better. If null, ignored.
     * @param useTargetNode should use target node of the edge, otherwise source node.
     */
    private fun compareEdgesByWeightAndNode(
        scores: Map<Path, Double>?,
        useTargetNode: Boolean
    ): java.util.Comparator<LabeledEdge> {
        // The comparator reads weights and endpoints on every comparison, so the caller must hold
        // the lock for the whole sort to keep them consistent.
        require(lock.readHoldCount + lock.writeHoldCount > 0) { "Must be called within a lock" }

        fun node(edge: LabeledEdge) = if (useTargetNode) getEdgeTarget(edge) else getEdgeSource(edge)
        // nodes without a score get -1.0; without scores only the weight counts
        fun nodeScore(edge: LabeledEdge) = if (scores == null) 1.0 else scores[node(edge)] ?: -1.0

        val comparator = Comparator<LabeledEdge> { p, q ->
            compareValues(
                getEdgeWeight(p) * nodeScore(p),
                getEdgeWeight(q) * nodeScore(q)
            )
        }
            .reversed()
        return RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure2(
            RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure(comparator), this, useTargetNode
        )
    }

    /**
     * Returns the list of important files for the given file.
     *
     * @param file The file.
     * @param count The number of files to return.
     * @param dampingFactor The PageRank damping factor, determines the portion of score that goes to the neighbors.
     * @return A list of paths to the important "external" files for the input file, that is, that are required/imported by it.
     */
    fun getImportantFilesFor(file: Path, count: Int = 10, dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR): List<Path> {
        // Only the untagged PageRank may run here. The tagged path needs the write lock, which
        // cannot be acquired while this read lock is held.
        lock.read {
            if (!containsVertex(file)) {
                return emptyList()
            }

            val pr = calculatePageRank(dampingFactor)

            // Outgoing targets are ranked by edge weight times the target's score; incoming
            // sources by weight times the source's score.
            val outlinks = getOutgoingEdges(file).sortedWith(compareEdgesByWeightAndNode(pr, useTargetNode = true))
                .map { getEdgeTarget(it) }

            val inlinks = getIncomingEdges(file).sortedWith(compareEdgesByWeightAndNode(pr, useTargetNode = false))
                .map { getEdgeSource(it) }

            // Referenced files come before referring files, and the limit applies to the combined
            // list.
            return (outlinks + inlinks).take(count)
        }
    }

    /**
     * Returns the N most important files in the given directory.
     * Algorithm is based on sorting files by PageRank and picking top [count] within [directory].
     *
     * @param directory the directory to filter the files to
     * @param count the number of files to return
     * @param recursively whether to search for module-related files recursively (children of the given directory will also be included)
     * @param dampingFactor The PageRank damping factor, determines the portion of score that goes to the neighbors.
     *
     * @return sorted list of most important files within [directory].
     */
    suspend fun getMostImportantFiles(
        directory: Path,
        count: Int,
        recursively: Boolean = true,
        dampingFactor: Double = PAGE_RANK_DEFAULT_DAMPING_FACTOR
    ): List<Path> {
        val scores = calculatePageRank(dampingFactor)

        val filesInDir = buildList {
            for (file in getVertices()) {
                if (recursively) {
                    if (file.isRecursiveChild(directory))
                        add(file)
                } else {
                    // In the non-recursive mode only direct children match.
                    val parent = fs.parent(file)
                    if (parent == directory)
                        add(file)
                }
            }
        }

        return filesInDir
            .sortedWith(comparePathsByScoreAndAbsolutePath(scores))
            .take(count)
    }

    /**
     * Prints Personalized PageRank scores and all related files with their relations to [dumpTo] if they are located within root [root].
     *
     * @param root The root directory to filter the printed files by. If null, all files are printed.
     * @param skipEdges If true, only the files are printed and their edges are omitted.
     * @param limit The maximum number of files to print.
     * @param dumpTo The print stream to write the graph to.
     */
    suspend fun dumpGraph(
        root: Path? = null,
        skipEdges: Boolean = false,
        limit: Int? = null,
        dumpTo: PrintStream,
        personalizationTags: Set<String> = emptySet(),
    ) {
        suspend fun Path.render() = if (root == null) fs.toAbsolutePathString(this) else fs.relativize(root, this)

        dumpTo.println("=== Graph Visualization ===")

        val scores = getScores(personalizationTags)
        // The limit is applied before the root filter, so fewer than limit nodes may be printed.
        val files = scores.entries.take(limit ?: Int.MAX_VALUE)

        for ((v, score) in files) {
            if (root != null && !v.isRecursiveChild(root))
                continue

            dumpTo.println("Node: ${v.render()} (PageRank: ${"%.4f".format(score)})")
            if (skipEdges)
                continue

            lock.read {
                // Workers may remove a vertex after the scores were computed, so its presence is
                // checked again under the lock.
                if (!containsVertex(v)) {
                    dumpTo.println("   -> <no edges> (removed from graph)")
                } else {
                    getOutgoingEdges(v).sortedWith(compareEdgesByWeightAndNode(null, true)).forEach { edge ->
                        val target = getEdgeTarget(edge)
                        val weight = getEdgeWeight(edge)
                        val labels = edge.labels.joinToString()
                        dumpTo.println("   -> ${target.render()} [weight=$weight, labels=[$labels]]")
                    }
                }
            }

            dumpTo.println()
        }
        dumpTo.println("================================")
    }

    /**
     * Searches for similar places to the original code location using RAG strategy.
     * Relies both on document provider results and the provided implementation of [RepoMap].
     *
     * @param origin The path of the file in which the similarity search will be performed.
     * @param offset The character offset in the file.
     * @return Relevant locations. If no similar places found, returns an empty collection.
     */
    suspend fun findSimilarPlaces(origin: Path, offset: Int, documentProvider: DocumentProvider<Path, *>): List<SourcePosition<Path>> {
        val pathCollector = RepoMapFindSimilarPlacesPathCollectorClosure(this)
        val workspaceProvider = RepoMapFindSimilarPlacesWorkspaceProviderClosure<Path>()

        val strategy = fullLineRagStrategy(
            pathCollector,
            workspaceProvider,
            documentProvider,
            StarCoderTextEncoder.load(StarCoderLoader),
            FullLineRagStrategyConfiguration()
        )

        // Int.MAX_VALUE and an infinite duration put no cap on the size or time of the collected
        // context.
        return strategy
            .collectContext(origin, offset, Int.MAX_VALUE, Duration.INFINITE)
            .mapNotNull { collectedContext: CollectedContext<Path> ->
                val range: TextRange? = collectedContext[CodeSnippetRangeKey]

                // Results without a snippet range are logged and dropped; the position is the last
                // character of the range, so it lies on the snippet's last line.
                range
                    ?.let { SourcePosition(collectedContext.path, it.endInclusive) }
                    ?: run { logger.warn("No text range provided for path ${collectedContext.path}"); null }
            }
    }

    /**
     * Retrieves paths that reference some of the same files as [origin].
     * The number of such common links is returned as a value of the map.
     */
    internal fun getPathsWithCommonOutgoingEdges(origin: Path): Map<Path, Int> {
        lock.read {
            if (!containsVertex(origin))
                return emptyMap()

            val originRefs = getOutgoingEdges(origin)
                .map { getEdgeTarget(it) }
                .toSet()

            return originRefs
                .asSequence()
                .flatMap {
                    // edges pointing to an item that is also used in origin (via outgoing edge)
                    getIncomingEdges(it).asSequence()
                }
                .map { getEdgeSource(it) }
                .filter { it != origin }
                .toSet()
                .associateWith { other ->
                    getOutgoingEdges(other).count { originRefs.contains(getEdgeTarget(it)) }
                }
        }
    }
}

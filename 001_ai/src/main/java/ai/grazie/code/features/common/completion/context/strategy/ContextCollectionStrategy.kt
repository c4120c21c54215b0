package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.PickerKey
import ai.grazie.code.features.common.completion.context.collector.ContextCollector
import ai.grazie.code.features.common.completion.context.collector.contexts
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.context.scorer.ContextScorer
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.getCurrentLineEndExclusive
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.files.model.DocumentProvider
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration

/**
 * Collects context for a place in a file: the [collector] finds candidates (never the file itself,
 * nor workspace-excluded files), the [scorers] score them all, and the [pickers], in list order,
 * choose what is handed on; each chosen context carries its picker under [PickerKey]. Nothing is
 * collected unless every trigger agrees. Results are kept in [cache].
 */
class ContextCollectionStrategy<Path>(
    private val collector: ContextCollector<Path>,
    private val scorers: List<ContextScorer<Path>> = emptyList(),
    private val triggers: List<Trigger<Path>> = emptyList(),
    private val pickers: List<ContextPicker<Path>>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val configuration: Configuration = Configuration(),
    private val cache: Cache<Path> = CurrentLineCache(documentProvider),
) {
    /** Settings shared by all strategies. */
    class Configuration

    /** Tells whether context is wanted at a place. */
    fun interface Trigger<Path> {
        suspend fun isTriggered(origin: Path, offset: Int): Boolean
    }

    /** Keeps collected contexts for places that count as the same. */
    interface Cache<Path> {
        suspend fun getOrPut(
            origin: Path,
            offset: Int,
            collect: suspend () -> List<CollectedContext<Path>>,
        ): List<CollectedContext<Path>>
    }

    /**
     * The contexts for [offset] in [origin]; at most [preScoreLimit] candidates, gathered for at
     * most [softTimeout], are scored.
     */
    suspend fun collectContext(
        origin: Path,
        offset: Int,
        preScoreLimit: Int,
        softTimeout: Duration,
    ): List<CollectedContext<Path>> {
        if (triggers.any { !it.isTriggered(origin, offset) }) return emptyList()
        return cache.getOrPut(origin, offset) {
            val candidates = collector.contexts(origin, offset)
                .filter { it.path != origin && !workspaceProvider.isExcluded(it.path) }
                .take(preScoreLimit)
                .takeUntilTimeout(softTimeout)
                .toList()
            scorers.forEach { it.score(origin, offset, candidates) }
            val picked = LinkedHashSet<CollectedContext<Path>>()
            for (picker in pickers) {
                for (context in picker.pick(candidates)) {
                    if (picked.none { it === context }) {
                        context.put(PickerKey, picker)
                        picked += context
                    }
                }
            }
            picked.toList()
        }
    }
}

/**
 * Holds the contexts of the last place asked for, keyed by [key]; a place with another key
 * collects anew.
 */
abstract class SingleEntryCache<Path> : ContextCollectionStrategy.Cache<Path> {
    private val mutex = Mutex()
    private var lastKey: Any? = null
    private var lastValue: List<CollectedContext<Path>>? = null

    protected abstract suspend fun key(origin: Path, offset: Int): Any?

    override suspend fun getOrPut(
        origin: Path,
        offset: Int,
        collect: suspend () -> List<CollectedContext<Path>>,
    ): List<CollectedContext<Path>> = mutex.withLock {
        val key = key(origin, offset)
        lastValue?.takeIf { key == lastKey } ?: collect().also {
            lastKey = key
            lastValue = it
        }
    }
}

/**
 * The same file and caret.
 */
class CurrentFileCache<Path> : SingleEntryCache<Path>() {
    override suspend fun key(origin: Path, offset: Int): Any? = origin to offset
}

/**
 * The same file, the same line, and the same text outside that line: typing within a line reuses
 * the contexts.
 */
class CurrentLineCache<Path>(private val documentProvider: DocumentProvider<Path, *>) : SingleEntryCache<Path>() {
    override suspend fun key(origin: Path, offset: Int): Any? {
        val text = documentProvider.textByPath(origin) ?: return origin to offset
        val start = text.getCurrentLineBeginning(offset)
        val end = text.getCurrentLineEndExclusive(offset, includeLineBreak = false)
        return Triple(origin, start, text.removeRange(start, end))
    }
}

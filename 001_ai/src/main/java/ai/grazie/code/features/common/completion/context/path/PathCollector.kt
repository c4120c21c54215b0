package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.features.common.completion.context.OffsetKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.takeWhile

/**
 * Finds the candidate files for context around [origin] at [offset].
 */
interface PathCollector<Path> {
    suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int)

    /** Files of [fileSizeLimit] bytes or more are left out; at most [limit] paths are emitted. */
    data class Configuration(val fileSizeLimit: Long = 100 * 1024L, val limit: Int = Int.MAX_VALUE)
}

/**
 * The paths of this collector for [origin] at [offset], as a cold flow.
 */
fun <Path> PathCollector<Path>.paths(origin: Path, offset: Int): Flow<ContextPath<Path>> =
    flow { emitPaths(origin, offset) }

/**
 * Only the origin file itself, carrying the caret under [OffsetKey].
 */
class CurrentPathCollector<Path> : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        emit(ContextPath(origin, "Current").apply { put(OffsetKey, offset) })
    }
}

/**
 * The paths of [collectors] one collector after another; a path already emitted is not repeated.
 */
class AggregatedPathCollector<Path>(private val collectors: List<PathCollector<Path>>) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Deduplication is by path alone, so the first collector's origin and data win for a file
        // found twice.
        val seen = HashSet<Path>()
        for (collector in collectors) {
            collector.paths(origin, offset).collect { if (seen.add(it.path)) emit(it) }
        }
    }
}

/**
 * Shares one run of this collector per origin and offset among all its subscribers, replaying up
 * to [replay] paths to late ones.
 */
fun <Path> PathCollector<Path>.shareIn(scope: CoroutineScope, started: SharingStarted, replay: Int): PathCollector<Path> {
    val upstream = this
    return object : PathCollector<Path> {
        /**
         * Only one pair is remembered, so alternating between pairs restarts the upstream each
         * time.
         */
        private var key: Pair<Path, Int>? = null
        private var shared: SharedFlow<ContextPath<Path>?>? = null

        /**
         * Synchronized so that concurrent callers for one pair get a single shared run.
         */
        @Synchronized
        private fun sharedFor(origin: Path, offset: Int): SharedFlow<ContextPath<Path>?> {
            // A new origin or offset replaces the shared run for later callers. Late subscribers
            // to the same pair see only the last replay paths.
            if (key != origin to offset || shared == null) {
                key = origin to offset
                // A null after the last path tells subscribers the run is over.
                shared = upstream.paths(origin, offset)
                    .map<ContextPath<Path>, ContextPath<Path>?> { it }
                    .onCompletion { emit(null) }
                    .shareIn(scope, started, replay)
            }
            return shared!!
        }

        override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
            // A SharedFlow never completes, so without takeWhile stopping at the null marker,
            // subscribers would wait forever.
            emitAll(sharedFor(origin, offset).takeWhile { it != null }.map { it!! })
        }
    }
}
